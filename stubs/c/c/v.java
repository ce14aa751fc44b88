/* Stand-in for the Facebook SDK's HTTP method of a graph request. */
package c.c;

public enum v {
    GET
}
