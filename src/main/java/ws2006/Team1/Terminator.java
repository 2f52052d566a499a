package ws2006.Team1;

import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

public class Terminator extends TeamRobot{
    double gunTurnAmt; // How much to turn our gun when searching
    String trackName = null; // Name of the robot we're currently tracking
	String lastName = null;
    int radarScanCount = 0; // How many times robot has scanned with its radar
    boolean peek;
    double moveAmount;
	double power = 50;
	boolean runAway = false;

    public void run() {

		// Hunts while energy stays above power (50). Once it drops, runAway stays true and
		// moveSupporter never returns, so the strategy message goes out once.
		while (true) {
			if (!runAway && getEnergy() > power) {
				moveHunter();
			}
			else {
				runAway = true;
				try {
					sendMessage("ws2006.Team1.Scout", new Message("changeStrategy"));
			    }
			    catch (Exception e) {
					System.out.println(e.getMessage());
			    }
				moveSupporter();
			}
			
		}
	}


	public void moveSupporter(){	
       // Calculate the distance to move, when we keep peeking
			moveAmount =
				Math.max(getBattleFieldWidth(), getBattleFieldHeight());
			// Don't peek at first
			peek = false;
			// turn to face the wall
			turnLeft(getHeading() % 90);
			ahead(moveAmount);
			// Ok, turn our gun
			peek = true;
			// face the wall
			turnGunRight(90);
			turnRight(90);

			while (true) {
				// Look at walls
				peek = true;
				// move to the next wall
				ahead(moveAmount);
				// Don't look now
				peek = false;
				// turn to the next wall
				turnRight(90);
			}
	}
	
	
	public void moveHunter(){
		// Scan Radar
        fullRadarScanHunter();
		
		// Loop
        while (getEnergy() > power) { // Scan twice (right & left), then do a full scan
           	// Cycles two quarter sweeps, then a full sweep. onScannedRobot handlers run during
           	// these blocking radar turns.
           	if (radarScanCount < 2) {
				quarterRadarScanHunter();
				radarScanCount++;
            }
            else {
				fullRadarScanHunter();
				radarScanCount = 0;
            }
        }
	}
		
	public void getTrackNameHunter(ScannedRobotEvent e) {
        // lastName keeps the previous target's name, so a cleared target is not picked again
        // straight away. Send failures are ignored.
        if (trackName == null && (lastName == null || !lastName.equals(e.getName()))) {
                trackName = e.getName(); // Track first robot we find
				lastName = trackName;
				// Release message for friends;
				try {
					sendMessage("ws2006.Team1.Scout", new Message(trackName));
				}
				catch (Exception exc) {
				}
		}	
	}

	public void enemyAttackHunter(ScannedRobotEvent e) {
		getTrackNameHunter(e);
        if (trackName != null && trackName.equals(e.getName())) {
                // Calculate absolute enemy bearing
                double enemyAbsoluteBearing = getHeading() + e.getBearing();
                // Calculate enemy's position
                double enemyX = getX() + e.getDistance() * Math.sin(Math.toRadians(enemyAbsoluteBearing));
                double enemyY = getY() + e.getDistance() * Math.cos(Math.toRadians(enemyAbsoluteBearing));
                // Calculate the angle to the last position
                double theta = Math.toDegrees(Math.atan2(enemyX - getX(), enemyY - getY()));
                // calculate gun turn to predicted x,y location.
                double enemyGunTurn = normalRelativeAngle(theta - getGunHeading());
				// fire
                fire(3);
				// A hit resets the cycle so sweeps stay narrow around the target.
				radarScanCount = 0;
        }
	}
	
	public void selectEnemyHunter(ScannedRobotEvent e) {
		getTrackNameHunter(e);
        if (trackName != null && trackName.equals(e.getName())) {
                // Beyond 150 it closes to about 100 away. Between 50 and 150 it fires at power 1.
                // Under 50 it backs off to the distance plus 50.
                if (e.getDistance() > 150) {
                    gunTurnAmt = normalRelativeAngle(e.getBearing() + (getHeading() - getRadarHeading()));
                    turnRight(e.getBearing());
                    ahead(e.getDistance() - 100);
                    return;
                }
                if (e.getDistance() > 50) {
                    gunTurnAmt = normalRelativeAngle(e.getBearing() + (getHeading() - getRadarHeading()));
                    turnRight(e.getBearing());
                    fire(1);
                    return;
                }
                if (e.getDistance() < 50) {
                    gunTurnAmt = normalRelativeAngle(e.getBearing() + (getHeading() - getRadarHeading()));
                    turnRight(e.getBearing());
                    back(e.getDistance() + 50);
                    return;
                }
        }
	}
	
	public void fullRadarScanHunter() {
		    turnRadarRight(360);
	}

	public void quarterRadarScanHunter() {
		 	// Look right
            turnRadarRight(45);
            // Look left
            turnRadarLeft(45);
	}

	public void onRobotDeath(RobotDeathEvent e) {
		try {
			// trackName may be null here; the catch absorbs that case.
			if (trackName.equals(e.getName())) {
				trackName = null;
			}
		}
		catch (Exception exc) {
		}
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		if(isTeammate(e.getName()))
				 return;
		// Uses the same energy test as run, so the scan handling matches the current movement
		// mode.
		if (!runAway && getEnergy() > power) {
			enemyAttackHunter(e);
			selectEnemyHunter(e);
		}
		else {
			onScannedRobotSupporter(e);
		}
		
    }
	 
	public void onScannedRobotSupporter(ScannedRobotEvent e) {
			fire(2);
			if (peek) {
				scan();
			}

	}

	public void onHitRobot(HitRobotEvent e) {
		if (!runAway && getEnergy() > power) {
			onHitRobotHunter(e);
		}
		else {
			onHitRobotSupporter(e);
		}
    }
		
	public void onHitRobotHunter(HitRobotEvent e){
	 		// Well, stop stalling. Open fire and drive around a bit so they can't hit us easy
				fire(3);					
				back(30);
				turnLeft(20);
				ahead(30);
			
				// Sweeps fully to find targets again after the dodge.
				fullRadarScanHunter();
    }
	
	public void onHitRobotSupporter(HitRobotEvent e){
			// If he's in front of us, set back up a bit.
					        if (e.getBearing() > -90 && e.getBearing() < 90) {
					            back(100);
						    } // else he's in back of us, so set ahead a bit.
					        else {
					            ahead(100);
						    }
	
	}
	
	
	
	/**
	 * Maps any angle into (-180, 180]. For example, 370 becomes 10 and -180 becomes 180.
	 */
	public double normalRelativeAngle(double angle) {
        if (angle > -180 && angle <= 180) {
            return angle;
		}
        double fixedAngle = angle;
        while (fixedAngle <= -180) {
            fixedAngle += 360;
		}
        while (fixedAngle > 180) {
            fixedAngle -= 360;
		}
        return fixedAngle;
	}
}
