/*
 * Base of the transfer bill's batch-import validators: the import framework calls validate with
 * the imported rows and the import log.
 */
package kd.hr.hdm.opplugin.transfer.validator.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public abstract class BatchTransferImportBaseValidator {

    public abstract void validate(List<EntryImptBillData> entry, ImportLog importLog);

    // 将错误信息记录到该行的导入日志
    protected void writeRowLog(EntryImptBillData entryImptBillData, ImportLog importLog, String message) {
        importLog.addRowMessage(entryImptBillData.getRowNum(), message);
    }

    // 基础资料的id，未填写时为0
    protected long getJsonBaseDataDyId(JSONObject jsonObject, String key) {
        JSONObject baseData = jsonObject.getJSONObject(key);
        return baseData == null ? 0L : baseData.getLongValue("id");
    }

    // 历史模型基础资料的boid，未填写时为0
    protected long getJsonBaseDataDyIdForHis(JSONObject jsonObject, String key) {
        JSONObject baseData = jsonObject.getJSONObject(key);
        return baseData == null ? 0L : baseData.getLongValue("boid");
    }
}
