/* Stand-in for IronSource's ad unit enum (shrunk name c.f.d.b0). */
package c.f.d;

public enum b0 {
    REWARDED_VIDEO
}
