/* Stand-in for IronSource's rewarded video manager (shrunk name c.f.d.m): keeps the foreground flag that pause and resume set. */
package c.f.d;

public class m {
    /** TRUE after resume, FALSE after pause, null before either. */
    public Boolean k_3;
}
