package ws2006.Team1;

import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.MessageEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;
import robocode.TurnCompleteCondition;

public class Scout extends TeamRobot {
    double gunTurnAmt; // How much to turn our gun when searching
            String trackName = null; // Name of the robot we're currently tracking
    String lastName = null;
    int radarScanCount = 0; // How many times robot has scanned with its radar
    boolean peek;
    double moveAmount;
    double power = 50;
	boolean runAway = true;
	boolean movingForward;
	boolean firstAttack = true;

    public void run() {
		// Blocks in moveSupporter until onMessageReceived clears runAway; the event fires during
		// the blocking moves.
		while (runAway) {
			moveSupporter();
		}
		while (true) {
			// Turns the gun once, on the first pass after leaving support mode.
			if(firstAttack){
			  turnGunLeft(90);
			  firstAttack = false;
			}

        	// setAhead is non-blocking, so the turns below steer while the robot keeps driving,
        	// giving a weaving path.
        	setAhead(40000);
			movingForward = true;
			setTurnRight(90);
			waitFor(new TurnCompleteCondition(this));
			setTurnLeft(180);
			waitFor(new TurnCompleteCondition(this));
			setTurnRight(180);
			waitFor(new TurnCompleteCondition(this));
	        scan();
    	}
    }

    /**
     * The loop below exits only once runAway is cleared by a message.
     */
    public void moveSupporter(){	
	       // Calculate the distance to move, when we keep peeking
				moveAmount =
				Math.max(getBattleFieldWidth(), getBattleFieldHeight());
				// Don't peek at first
				peek = false;
				// turn to face the wall
				turnLeft(getHeading() % 90);
				// Moving the larger battlefield dimension always reaches the wall ahead. For
				// example, on an 800x600 field it moves 800.
				ahead(moveAmount);
				// Ok, turn our gun
				peek = true;
				// face the wall
				turnGunRight(90);
				turnRight(90);
				while (runAway) {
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


  /**
     * onScannedRobot: Fire!
     */

    public void onScannedRobot(ScannedRobotEvent e) {
			if(isTeammate(e.getName()))
					 return;
				fire(2);
				if (peek) {
					scan();
		        } 
		}



    /**
     * onHitRobot: Back off while supporting, otherwise handle the collision in attack mode
     */
    public void onHitRobot(HitRobotEvent e) {
	if (runAway){
		onHitRobotSupporter(e);
	}
	else {
		onHitRobotCrazy(e);
    }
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

    public void onHitRobotCrazy(HitRobotEvent event) {
		if(!runAway)
		{
			// Reverses only when this robot drove into the other; being rammed is ignored.
			if (event.isMyFault())
				reverseDirection();
		}
    }

	 
		public void onHitWall(HitWallEvent e) {
			if(!runAway)
				reverseDirection();
		}
	
		/**
		 * movingForward records the current direction so each hit flips it.
		 */
		public void reverseDirection() {
			if(movingForward) {
				setBack(300);
				movingForward = false;
			}
			else{
				setAhead(300);
				movingForward = true;
			}
		}


		/**
		 * Switches to attack mode only for a Message from the Terminator (sender "ws2006.Team1.Terminator",
		 * with "*" or a version after it) whose text is "changeStrategy".
		 */
		public void onMessageReceived(MessageEvent event) {
		    
		    if(event.getSender().startsWith("ws2006.Team1.Terminator") 
		       && event.getMessage() instanceof Message && 
		       ((Message)event.getMessage()).getMessage().equals("changeStrategy"))
			runAway = false;
		}
}
