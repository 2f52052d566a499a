package ws2006.Team1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * What the robots do, seen through the engine's turn snapshots in real battles on the robots
 * folder that the build fills: the built jar, a copy of the compiled classes and the sample robots.
 */
public class Team1BattleIT extends BattleAdaptor {
	static final String TERMINATOR = "ws2006.Team1.Terminator", SCOUT = "ws2006.Team1.Scout";
	static Team1BattleIT team, alone;
	final List<List<ITurnSnapshot>> rounds = new ArrayList<List<ITurnSnapshot>>();
	BattleResults[] results;

	@BeforeClass
	public static void runBattles() {
		team = run("ws2006.Team1.Team1,sample.Walls,sample.SpinBot", 10);
		alone = run("ws2006.Team1.Terminator,ws2006.Team1.Scout,sample.Walls", 6);
	}

	/** The Terminator leads the team of the .team file; the team deals bullet damage and scores. */
	@Test
	public void teamFightsAsOne() {
		IRobotSnapshot terminator = robot(team.rounds.get(0).get(0), TERMINATOR);
		IRobotSnapshot scout = robot(team.rounds.get(0).get(0), SCOUT);
		assertEquals(terminator.getTeamIndex(), scout.getTeamIndex());
		assertEquals(200, terminator.getEnergy(), 0);
		assertEquals(100, scout.getEnergy(), 0);
		BattleResults result = team.results[terminator.getContestantIndex()];
		assertTrue(result.getTeamLeaderName().startsWith("ws2006.Team1.Team1"));
		assertTrue(result.getBulletDamage() > 0 && result.getScore() > 0);
	}

	/**
	 * Above 50 only the radar sweeps; it fires power 3, power 1 from 50 to 150 away, and goes on firing
	 * power 3 after an enemy dies (a dead target is dropped for the next one).
	 */
	@Test
	public void terminatorHuntsAboveFifty() {
		Set<Double> powers = new HashSet<Double>();
		int relocked = 0;
		for (List<ITurnSnapshot> round : team.rounds) {
			int weak = weakFrom(round), death = 0;
			boolean swept = false;
			for (ITurnSnapshot turn : round.subList(0, weak)) {
				IRobotSnapshot terminator = robot(turn, TERMINATOR);
				assertEquals(0, gunRight(terminator));
				swept |= terminator.getRadarHeading() != terminator.getGunHeading();
			}
			assertTrue(swept);
			powers.addAll(powers(round, 0, weak, TERMINATOR));
			while (death < weak && !enemyDead(round.get(death))) {
				death++;
			}
			if (death + 100 < weak) {
				assertTrue(powers(round, death, weak, TERMINATOR).contains(3.0));
				relocked++;
			}
		}
		assertEquals(new HashSet<Double>(Arrays.asList(3.0, 1.0)), powers);
		assertTrue(relocked > 0);
	}

	/** At 50 or below the Terminator turns its gun 90° right for the rest of the round. */
	@Test
	public void terminatorTurnsSupporter() {
		assertTrue(supporterRounds(team) > 0);
	}

	/** The Scout runs the walls, gun 90° right, firing power 2, whatever the Terminator sends. */
	@Test
	public void scoutSupports() {
		Set<Double> powers = new HashSet<Double>();
		for (List<ITurnSnapshot> round : team.rounds) {
			wallRun(round, weakFrom(round));
			powers.addAll(powers(round, 0, round.size(), SCOUT));
		}
		assertTrue(powers.contains(2.0));
	}

	/** Once the Terminator is weak, the Scout turns its gun back to the front to attack. */
	@Test
	public void scoutAttacksAfterChangeStrategy() {
		assertTrue(attackRounds(team) > 0);
	}

	/** The same with the robots loaded from compiled classes, whose names end in "*". */
	@Test
	public void scoutAttacksFromCompiledClasses() {
		assertTrue(attackRounds(run("ws2006.Team1.Team1*,sample.Walls,sample.SpinBot", 5)) > 0);
	}

	/** Alone, the Terminator hunts and turns supporter, its message going nowhere; the Scout never attacks. */
	@Test
	public void eachRobotAlone() {
		Set<Double> powers = new HashSet<Double>();
		for (List<ITurnSnapshot> round : alone.rounds) {
			powers.addAll(powers(round, 0, weakFrom(round), TERMINATOR));
			wallRun(round, round.size());
		}
		assertTrue(powers.contains(3.0));
		assertTrue(supporterRounds(alone) > 0);
	}

	/** Checks that the Scout's gun stands 90° right from its first wall on up to turn until; returns that turn. */
	static int wallRun(List<ITurnSnapshot> round, int until) {
		int wall = firstTurn(round, 0, SCOUT, 90);
		assertTrue(wall < 200 || !alive(round, 200, SCOUT));
		for (ITurnSnapshot turn : round.subList(Math.min(wall, until), until)) {
			assertEquals(90, gunRight(robot(turn, SCOUT)));
		}
		return wall;
	}

	/**
	 * Checks that the Terminator's gun turns 90° right within 300 turns of its energy falling to 50, stays
	 * so and fires no more power 3; returns the number of rounds where it turned.
	 */
	static int supporterRounds(Team1BattleIT battle) {
		int turned = 0;
		for (List<ITurnSnapshot> round : battle.rounds) {
			int weak = weakFrom(round), from = firstTurn(round, weak, TERMINATOR, 90);
			assertTrue(from < weak + 300 || !alive(round, weak + 300, TERMINATOR));
			for (ITurnSnapshot turn : round.subList(from, round.size())) {
				assertEquals(90, gunRight(robot(turn, TERMINATOR)));
			}
			assertFalse(powers(round, from, round.size(), TERMINATOR).contains(3.0));
			turned += from < round.size() ? 1 : 0;
		}
		return turned;
	}

	/**
	 * Checks that the Scout keeps to the wall run until the Terminator is weak, and turns its gun back to the
	 * front within 400 turns after where both live; returns the number of rounds where it did.
	 */
	static int attackRounds(Team1BattleIT battle) {
		int attacked = 0;
		for (List<ITurnSnapshot> round : battle.rounds) {
			int weak = weakFrom(round), front = firstTurn(round, Math.max(wallRun(round, weak), weak), SCOUT, 0);
			assertTrue(front < weak + 400 || !alive(round, weak + 400, SCOUT) || !alive(round, weak + 400, TERMINATOR));
			attacked += front < round.size() ? 1 : 0;
		}
		return attacked;
	}

	static Team1BattleIT run(String robots, int numRounds) {
		RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
		Team1BattleIT battle = new Team1BattleIT();
		engine.addBattleListener(battle);
		engine.runBattle(new BattleSpecification(numRounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository(robots)), true);
		engine.close();
		return battle;
	}

	public void onRoundStarted(RoundStartedEvent e) {
		rounds.add(new ArrayList<ITurnSnapshot>());
	}

	public void onTurnEnded(TurnEndedEvent e) {
		rounds.get(rounds.size() - 1).add(e.getTurnSnapshot());
	}

	public void onBattleCompleted(BattleCompletedEvent e) {
		results = e.getIndexedResults();
	}

	static IRobotSnapshot robot(ITurnSnapshot turn, String name) {
		for (IRobotSnapshot robot : turn.getRobots()) {
			if (robot.getName().startsWith(name)) {
				return robot;
			}
		}
		throw new AssertionError(name + " is not in the battle");
	}

	/** Whole degrees the robot's gun stands right of its body, from -180 to 179. */
	static long gunRight(IRobotSnapshot robot) {
		double degrees = Math.toDegrees(robot.getGunHeading() - robot.getBodyHeading());
		return Math.round(((degrees % 360) + 540) % 360 - 180);
	}

	/** The first turn from turn from on where the robot's gun stands that far right; the round's length if none. */
	static int firstTurn(List<ITurnSnapshot> round, int from, String name, long degrees) {
		while (from < round.size() && gunRight(robot(round.get(from), name)) != degrees) {
			from++;
		}
		return from;
	}

	/** The first turn on which the Terminator's energy is 50 or below; the round's length if none. */
	static int weakFrom(List<ITurnSnapshot> round) {
		int turn = 0;
		while (turn < round.size() && robot(round.get(turn), TERMINATOR).getEnergy() > 50) {
			turn++;
		}
		return turn;
	}

	static boolean alive(List<ITurnSnapshot> round, int turn, String name) {
		return turn < round.size() && robot(round.get(turn), name).getState() != RobotState.DEAD;
	}

	static boolean enemyDead(ITurnSnapshot turn) {
		for (IRobotSnapshot robot : turn.getRobots()) {
			if (!robot.getName().startsWith("ws2006.Team1.") && robot.getState() == RobotState.DEAD) {
				return true;
			}
		}
		return false;
	}

	/** The powers of the bullets the robot fires from turn from on, up to turn to. */
	static Set<Double> powers(List<ITurnSnapshot> round, int from, int to, String name) {
		Map<String, Double> fired = new HashMap<String, Double>();
		for (int turn = 0; turn < Math.min(to, round.size()); turn++) {
			int owner = robot(round.get(turn), name).getRobotIndex();
			for (IBulletSnapshot bullet : round.get(turn).getBullets()) {
				String id = bullet.getOwnerIndex() + "/" + bullet.getBulletId();
				if (bullet.getOwnerIndex() == owner && !fired.containsKey(id)) {
					fired.put(id, turn < from ? null : bullet.getPower());
				}
			}
		}
		Set<Double> powers = new HashSet<Double>(fired.values());
		powers.remove(null);
		return powers;
	}
}
