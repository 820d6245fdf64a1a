package eb.Os.Generator.Base;

import eb.Os.Generator.Elements.Event;
import eb.Os.Generator.Elements.Task;

/**
 * Auxiliary class holding an event and
 * the task it is set for
 *
 */
public class SetEventData {
	
	private Event m_event = null;
	
	private Task m_eventTask = null; 
	
	/**
	 * Stores both references without checks, so either may be null.
	 */
	public SetEventData(Event event, Task eventTask) {
		m_event = event;
		m_eventTask = eventTask;
	}

	public Event getEvent() {
		return m_event;
	}

	public Task getEventTask() {
		return m_eventTask;
	}
}
