/*
 * Stand-in for the host platform's CommonPermissionValidateService. For each bill field that the
 * hrcs_odc_field_perm record of the entity names, a non-zero value that the user holds no
 * hrcs_userperm record for (user, field, value) gives an error; the message is empty when there is none.
 * The bills, the app and the evaluation-job flag are not used by this stand-in.
 */
package kd.hr.hbp.business.domain.odc.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommonPermissionValidateService {
    private final DynamicObject fieldPerm;
    private final HRBaseServiceHelper userPerm = new HRBaseServiceHelper("hrcs_userperm");
    private final long userId;

    public CommonPermissionValidateService(List<DynamicObject> bills, String entityName, String appId, long userId) {
        this.fieldPerm = new HRBaseServiceHelper("hrcs_odc_field_perm")
                .loadDynamicObject(new QFilter("entitynum", "=", entityName).toArray());
        this.userId = userId;
    }

    public String validate(DynamicObject bill, boolean evaluationJobIsCtrl) {
        List<String> errors = new ArrayList<>();
        for (String property : fieldPerm.getPropertyNames()) {
            String fieldKey = fieldPerm.getString(property);
            long value = property.endsWith("fieldname") && fieldKey != null ? bill.getLong(fieldKey) : 0L;
            if (value != 0L && userPerm.loadDynamicObject(new QFilter[]{new QFilter("user", "=", userId),
                    new QFilter("field", "=", fieldKey), new QFilter("value", "=", value)}) == null) {
                errors.add(String.format("No permission on %s value %d.", fieldKey, value));
            }
        }
        return String.join(" ", errors);
    }
}
