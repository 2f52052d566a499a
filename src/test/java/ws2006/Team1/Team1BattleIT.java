package ws2006.Team1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ws2006.Team1.Battle.alive;
import static ws2006.Team1.Battle.gunRight;
import static ws2006.Team1.Battle.powers;
import static ws2006.Team1.Battle.robot;
import static ws2006.Team1.Battle.weakFrom;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * The jobs of ../shared/JOBS.md, seen through the engine's snapshots in real battles: the team from the
 * built jar against sample robots, the team from compiled classes, and both robots entered alone.
 */
public class Team1BattleIT {
	static final String TERMINATOR = "ws2006.Team1.Terminator", SCOUT = "ws2006.Team1.Scout";
	static Battle team, alone;

	@BeforeClass
	public static void runBattles() {
		team = Battle.run("ws2006.Team1.Team1,sample.Walls,sample.SpinBot", 10);
		alone = Battle.run("ws2006.Team1.Terminator,ws2006.Team1.Scout,sample.Walls", 6);
	}

	/** J1: the Terminator leads the team of the .team file; the team deals bullet damage and scores. */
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
	 * J2: above 50 only the radar sweeps; it fires power 3, power 1 from 50 to 150 away, and goes on firing
	 * power 3 after an enemy dies (a dead target is dropped for the next one).
	 */
	@Test
	public void terminatorHuntsAboveFifty() {
		Set<Double> powers = new HashSet<Double>();
		int relocked = 0;
		for (List<ITurnSnapshot> round : team.rounds) {
			int weak = weakFrom(round, TERMINATOR);
			boolean swept = weak < 10;
			for (ITurnSnapshot turn : round.subList(0, weak)) {
				IRobotSnapshot terminator = robot(turn, TERMINATOR);
				assertEquals(0, gunRight(terminator));
				swept |= terminator.getRadarHeading() != terminator.getGunHeading();
			}
			assertTrue(swept);
			powers.addAll(powers(round, 0, weak, TERMINATOR));
			int death = 0;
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

	/** J3: at 50 or below the Terminator turns its gun 90° right for the rest of the round. */
	@Test
	public void terminatorTurnsSupporter() {
		assertTrue(supporterRounds(team) > 0);
	}

	/** J4: the Scout runs the walls, gun 90° right, firing power 2, whatever the Terminator sends. */
	@Test
	public void scoutSupports() {
		Set<Double> powers = new HashSet<Double>();
		for (List<ITurnSnapshot> round : team.rounds) {
			wallRun(round, weakFrom(round, TERMINATOR));
			powers.addAll(powers(round, 0, round.size(), SCOUT));
		}
		assertTrue(powers.contains(2.0));
	}

	/** J5: once the Terminator is weak, the Scout turns its gun back to the front to attack. */
	@Test
	public void scoutAttacksAfterChangeStrategy() {
		assertTrue(attackRounds(team) > 0);
	}

	/** J5 with the robots loaded from compiled classes, whose names end in "*". */
	@Test
	public void scoutAttacksFromCompiledClasses() {
		assertTrue(attackRounds(Battle.run("ws2006.Team1.Team1*,sample.Walls,sample.SpinBot", 5)) > 0);
	}

	/** J6: alone, the Terminator hunts and turns supporter, its message going nowhere; the Scout never attacks. */
	@Test
	public void eachRobotAlone() {
		Set<Double> powers = new HashSet<Double>();
		for (List<ITurnSnapshot> round : alone.rounds) {
			powers.addAll(powers(round, 0, weakFrom(round, TERMINATOR), TERMINATOR));
			wallRun(round, round.size());
		}
		assertTrue(powers.contains(3.0));
		assertTrue(supporterRounds(alone) > 0);
	}

	/** Whether a robot outside the team is dead on that turn. */
	static boolean enemyDead(ITurnSnapshot turn) {
		for (IRobotSnapshot robot : turn.getRobots()) {
			if (!robot.getName().startsWith("ws2006.Team1.") && robot.getState() == RobotState.DEAD) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks that the Scout's gun stands 90° right from its first wall (reached within 200 turns) up to
	 * turn until, and returns that first turn.
	 */
	static int wallRun(List<ITurnSnapshot> round, int until) {
		int wall = 0;
		while (wall < round.size() && gunRight(robot(round.get(wall), SCOUT)) != 90) {
			wall++;
		}
		assertTrue(wall < 200 || !alive(round, 200, SCOUT));
		for (ITurnSnapshot turn : round.subList(Math.min(wall, until), until)) {
			assertEquals(90, gunRight(robot(turn, SCOUT)));
		}
		return wall;
	}

	/**
	 * Checks that the Terminator's gun turns 90° right within 300 turns of its energy falling to 50,
	 * stays so and fires no more power 3; returns the number of rounds where it turned.
	 */
	static int supporterRounds(Battle battle) {
		int turned = 0;
		for (List<ITurnSnapshot> round : battle.rounds) {
			int weak = weakFrom(round, TERMINATOR), from = weak;
			while (from < round.size() && gunRight(robot(round.get(from), TERMINATOR)) != 90) {
				from++;
			}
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
	 * Checks that the Scout keeps to the wall run until the Terminator is weak and turns its gun back to
	 * the front within 400 turns after, where both live; returns the number of rounds where it did.
	 */
	static int attackRounds(Battle battle) {
		int attacked = 0;
		for (List<ITurnSnapshot> round : battle.rounds) {
			int weak = weakFrom(round, TERMINATOR);
			int front = Math.max(wallRun(round, weak), weak);
			while (front < round.size() && gunRight(robot(round.get(front), SCOUT)) != 0) {
				front++;
			}
			assertTrue(front < weak + 400 || !alive(round, weak + 400, SCOUT) || !alive(round, weak + 400, TERMINATOR));
			attacked += front < round.size() ? 1 : 0;
		}
		return attacked;
	}
}
