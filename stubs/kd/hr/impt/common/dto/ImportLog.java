/* Stand-in for the host platform's ImportLog: the messages written against each row number. */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportLog {
    private final Map<Integer, List<String>> rowMessages = new HashMap<>();

    public void addRowMessage(int rowNum, String message) {
        rowMessages.computeIfAbsent(rowNum, key -> new ArrayList<>()).add(message);
    }

    public List<String> getRowMessages(int rowNum) {
        return rowMessages.getOrDefault(rowNum, Collections.emptyList());
    }
}
