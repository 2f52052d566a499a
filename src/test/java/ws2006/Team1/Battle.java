package ws2006.Team1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * A real battle in the Robocode engine, on the robots folder that the build fills (the built jar, a copy
 * of the compiled classes and the sample robots), keeping each round's turn snapshots.
 */
public class Battle extends BattleAdaptor {
	final List<List<ITurnSnapshot>> rounds = new ArrayList<List<ITurnSnapshot>>();
	BattleResults[] results;

	static Battle run(String robots, int numRounds) {
		RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
		Battle battle = new Battle();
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

	/** The robot whose name starts with name. */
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

	/** The first turn on which the robot's energy is 50 or below; the round's length if there is none. */
	static int weakFrom(List<ITurnSnapshot> round, String name) {
		int turn = 0;
		while (turn < round.size() && robot(round.get(turn), name).getEnergy() > 50) {
			turn++;
		}
		return turn;
	}

	/** Whether the robot is still alive on that turn of the round. */
	static boolean alive(List<ITurnSnapshot> round, int turn, String name) {
		return turn < round.size() && robot(round.get(turn), name).getState() != RobotState.DEAD;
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
