/*
 * Reads a byte-counted array of Switch objects, each built with this list as owner and reading its
 * own data from the stream in turn; runAll calls apply on each in stored order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EventList {
    
    public Switch[] events;
    
    public EventList(DataInputStream input) {
        readEvents(input);
    }

    private void readEvents(DataInputStream input) {
        try {
            events = new Switch[input.readByte()];
            for (int i = 0; i < events.length; i++) {
                events[i] = new Switch(this, input);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public final void runAll() {
        for (int i = 0; i < events.length; i++) {
            events[i].apply();
        }
    }
    
    
}
