/* Stand-in for the Facebook SDK's entry class: the class the privacy mediator finds the SDK by. */
package com.facebook;

public class FacebookSdk {
}
