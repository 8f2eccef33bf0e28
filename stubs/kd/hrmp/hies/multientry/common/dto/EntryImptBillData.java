/* Stand-in for the host platform's EntryImptBillData: one imported row, its data holding "entryentity". */
package kd.hrmp.hies.multientry.common.dto;

import com.alibaba.fastjson.JSONObject;

public class EntryImptBillData {
    private final JSONObject data;
    private final int rowNum;

    public EntryImptBillData(JSONObject data, int rowNum) {
        this.data = data;
        this.rowNum = rowNum;
    }

    public JSONObject getData() {
        return data;
    }

    public int getRowNum() {
        return rowNum;
    }
}
