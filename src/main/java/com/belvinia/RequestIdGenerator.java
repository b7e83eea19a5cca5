/*
 * Returns each request id as the 36-character hyphenated text of a new time-based UUID made by the
 * Java UUID Generator library.
 */
package com.belvinia;

import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

import java.util.UUID;

public class RequestIdGenerator {
    public static String generateRequestId() {
        TimeBasedGenerator uuidGenerator = Generators.timeBasedGenerator();
        UUID uuid = uuidGenerator.generate();
        String requestId = uuid.toString();
        return requestId;
    }
}
