/*
 * The start: does the host import framework's part for one JSON file (see README.md). It stores
 * the host's records, sets the current user, runs both validators built with the org id and
 * prints each row's entryentity with its log messages.
 */
package kd.hr.hdm.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.opplugin.transfer.validator.batchimport.InitJobAndGradleLevelValueValidator;
import kd.hr.hdm.opplugin.transfer.validator.batchimport.TransferStdPositionPermissionValidator;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class TransferImportExample {

    /**
     * Expects args[0] to name a UTF-8 JSON file holding records (entity name to record list),
     * userId, orgId and rows (a list of entryentity objects). Feature.OrderedField keeps keys in
     * file order, so entities are stored and row fields printed in the order written.
     */
    public static void main(String[] args) throws IOException {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])),
                StandardCharsets.UTF_8), Feature.OrderedField);
        // Records are stored before either validator is built or run, so anything reading
        // HRBaseServiceHelper during validation finds them.
        store(input.getJSONObject("records"));
        // An absent userId or orgId reads as 0 through getLongValue.
        RequestContext.get().setCurrUserId(input.getLongValue("userId"));
        long orgId = input.getLongValue("orgId");
        List<EntryImptBillData> rows = toRows(input.getJSONArray("rows"));
        ImportLog importLog = new ImportLog();
        // Both validators share the rows and the log, so the permission check sees the rows as the
        // first validator left them, and its messages follow the first one's for the same row.
        new InitJobAndGradleLevelValueValidator(orgId).validate(rows, importLog);
        new TransferStdPositionPermissionValidator(orgId).validate(rows, importLog);
        for (EntryImptBillData row : rows) {
            // DisableCircularReferenceDetect prints an object that sits under several keys in full
            // each time, instead of as a $ref reference.
            System.out.println("row " + row.getRowNum() + ": " + JSON.toJSONString(
                    row.getData().getJSONObject("entryentity"), SerializerFeature.DisableCircularReferenceDetect));
            for (String message : importLog.getRowMessages(row.getRowNum())) {
                System.out.println("    log: " + message);
            }
        }
    }

    /** Replaces the host's data with the records, given per entity name. */
    public static void store(JSONObject records) {
        // Clearing first makes a second call replace every entity rather than add duplicate
        // records.
        HRBaseServiceHelper.clear();
        for (String entityName : records.keySet()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
            // Each element must be a JSON object; anything else fails the cast with a
            // ClassCastException.
            for (Object record : records.getJSONArray(entityName)) {
                helper.saveOne(toDynamicObject((JSONObject) record));
            }
        }
    }

    /** Each entryentity becomes one row, numbered from 1. */
    public static List<EntryImptBillData> toRows(JSONArray entryEntities) {
        List<EntryImptBillData> rows = new ArrayList<>(entryEntities.size());
        for (int i = 0; i < entryEntities.size(); i++) {
            // An ordered object keeps the entity's field order; numbering from i + 1 makes the
            // first element row 1 in the log.
            JSONObject data = new JSONObject(true);
            data.put("entryentity", entryEntities.getJSONObject(i));
            rows.add(new EntryImptBillData(data, i + 1));
        }
        return rows;
    }

    /**
     * Converts recursively: nested objects become DynamicObjects, so dotted names such as job.boid
     * can reach them, arrays become DynamicObjectCollections of converted objects, and other
     * values stay as fastjson parsed them.
     */
    private static DynamicObject toDynamicObject(JSONObject json) {
        DynamicObject record = new DynamicObject();
        for (String key : json.keySet()) {
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = toDynamicObject((JSONObject) value);
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection collection = new DynamicObjectCollection();
                for (Object item : (JSONArray) value) {
                    collection.add(toDynamicObject((JSONObject) item));
                }
                value = collection;
            } else if ("bsed".equals(key) || "bsled".equals(key)) {
                value = json.getDate(key);
            }
            record.set(key, value);
        }
        return record;
    }
}
