/* Stand-in for IronSource's Vungle mediation adapter: only its presence is looked for. */
package com.ironsource.adapters.vungle;

public class VungleAdapter {
}
