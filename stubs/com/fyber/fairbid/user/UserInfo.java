/* Stand-in for Fyber FairBid's user info class, by whose name Fyber is found. */
package com.fyber.fairbid.user;

public class UserInfo {
}
