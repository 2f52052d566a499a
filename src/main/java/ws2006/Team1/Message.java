/*
 * Wraps one string so team robots can send it to each other as a serializable message.
 */
package ws2006.Team1;

import java.io.Serializable;

public class Message implements Serializable {

	private String Message = null; 	
	
	public Message (String Message) {
		this.Message = Message;
	}
	
	public String getMessage() {
		return this.Message;
	}
	
}
