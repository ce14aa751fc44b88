/* Stand-in for the IronSource SDK's entry class: the class the privacy mediator finds the SDK by. */
package com.ironsource.mediationsdk;

public class IronSource {
}
