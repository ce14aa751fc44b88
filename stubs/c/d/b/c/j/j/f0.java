/* Stand-in for Play games' call that unlocks an achievement. */
package c.d.b.c.j.j;

public class f0 implements c.d.b.c.e.j.n.n<Void> {
    public final String id;

    public f0(String id) {
        this.id = id;
    }

    @Override
    public Void a() {
        n.unlockedAchievements.add(id);
        return null;
    }
}
