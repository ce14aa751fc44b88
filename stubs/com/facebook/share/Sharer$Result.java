/* Stand-in for the Facebook share result. */
package com.facebook.share;

public class Sharer$Result {
}
