/* Stand-in for Play games' call that submits a score to a leaderboard. */
package c.d.b.c.j.j;

public class h_2 implements c.d.b.c.e.j.n.n<Void> {
    public final String leaderboardId;
    public final long score;

    public h_2(String leaderboardId, long score) {
        this.leaderboardId = leaderboardId;
        this.score = score;
    }

    @Override
    public Void a() {
        g_2.submittedScores.put(leaderboardId, score);
        return null;
    }
}
