/*
 * Checks, row by row, whether the current user has permission on the organization, position and
 * job values in a batch of imported transfer rows. Each row is first turned into an empty
 * hdm_transferapply object that holds only the ids of the fields named by the hrcs_odc_field_perm
 * record for that entity. One CommonPermissionValidateService is built over all of these objects
 * and then checks each one. Any error message is written to that row's import log. Rows and
 * objects are matched by index, so both lists must keep the same order.
 */
package kd.hr.hdm.opplugin.transfer.validator.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ksql.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.odc.service.CommonPermissionValidateService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

/**
 * 调岗批量导入时，按字段权限配置(hrcs_odc_field_perm)对组织、岗位、职位等字段进行权限校验
 */
public class TransferStdPositionPermissionValidator extends BatchTransferImportBaseValidator {
    /**
     * Property names on the permission record; the value of each one is the bill field key to
     * fill.
     */
    private final static List<String> FIELD_NAME_LIST = Arrays.asList("adminorgfieldname", "positionfieldname",
            "jobfieldname", "jobscmfieldname", "jobgradescmfieldname", "joblevelscmfieldname", "jobgradefieldname",
            "joblevelfieldname", "jobscmorgfieldname");
    /**
     * Passed to the app-config lookup in validate; the no-argument constructor leaves it at 0.
     */
    private long orgId;

    public TransferStdPositionPermissionValidator() {
    }

    public TransferStdPositionPermissionValidator(long orgId) {
        this.orgId = orgId;
    }

    @Override
    public void validate(List<EntryImptBillData> entry, ImportLog importLog) {
        List<DynamicObject> transferDys = importBillDataToTransferBills(entry);
        // 校验调岗申请单(hdm_transferapply)
        CommonPermissionValidateService validateService = new CommonPermissionValidateService(transferDys,
                "hdm_transferapply", "hdm", RequestContext.get().getCurrUserId());
        // transferDys holds one object per entry, in entry order, so index i in both lists is the
        // same row.
        for (int index = 0; index < entry.size(); index++) {
            EntryImptBillData entryImptBillData = entry.get(index);
            DynamicObject transferDy = transferDys.get(index);
            String errorMsg =
                    validateService.validate(transferDy, HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId));
            // Rows with no error message get no log entry.
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                writeRowLog(entryImptBillData, importLog, errorMsg);
            }
        }
    }

    private List<DynamicObject> importBillDataToTransferBills(List<EntryImptBillData> entry) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_odc_field_perm");
        // One permission record for hdm_transferapply supplies the field keys used for every row.
        DynamicObject dynamicObject =
                helper.loadDynamicObject(new QFilter("entitynum", "=", "hdm_transferapply").toArray());
        List<JSONObject> jsonObjects =
                entry.stream().map(e -> e.getData().getJSONObject("entryentity")).collect(Collectors.toList());
        List<DynamicObject> transferBillList = new ArrayList<>(10);
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("hdm_transferapply");
        for (int i = 0; i < jsonObjects.size(); i++) {
            JSONObject transferEntry = jsonObjects.get(i);
            DynamicObject transferInfo = billHelper.generateEmptyDynamicObject();
            for (String field : FIELD_NAME_LIST) {
                String fieldKey = dynamicObject.getString(field);
                // An empty key means that field is not configured, so the bill keeps its default
                // value for it.
                if (StringUtil.isEmpty(fieldKey)) {
                    continue;
                }
                JSONObject jsonObject = transferEntry.getJSONObject(fieldKey);
                // A missing value becomes id 0; e.g. if positionfieldname holds "position" and the
                // row has {"position":{"id":5}}, the bill gets position=5.
                transferInfo.set(fieldKey, jsonObject == null ? 0L : jsonObject.getLongValue("id"));
            }
            transferBillList.add(transferInfo);
        }

        return transferBillList;
    }
}
