/*
 * Reads the transfer application settings stored per organization in hdm_appconfig.
 */
package kd.hr.hdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调配应用参数（hdm_appconfig，按组织）
 */
public class HdmAppConfigUtil {

    /**
     * 评定职位是否受任职信息控制
     */
    public static boolean getHpfsEvaluationJobIsCtrByOrgId(long orgId) {
        DynamicObject appConfig = new HRBaseServiceHelper("hdm_appconfig")
                .loadDynamicObject(new QFilter("org", "=", orgId).toArray());
        // True only when a record exists for the org and its evaluationjobctrl is Boolean.TRUE. An
        // org without a record, such as 200 in the tests, gives false.
        return appConfig != null && Boolean.TRUE.equals(appConfig.get("evaluationjobctrl"));
    }
}
