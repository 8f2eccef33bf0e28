/*
 * Stand-in for the host platform's BizMserviceInvokeService. It reads the stored records:
 * hbjm_gradescm / hbjm_levelscm link a grade / level to each of its candidate scms, and
 * hbjm_jobrange gives a job's grade scm and level scm.
 */
package kd.hr.hbp.business.domain.odc.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BizMserviceInvokeService {
    private static final BizMserviceInvokeService INSTANCE = new BizMserviceInvokeService();

    public static BizMserviceInvokeService getInstance() {
        return INSTANCE;
    }

    public Map<Long, List<Long>> getJobGradeScmIdByGradeIds(List<Long> jobGradeIds) {
        return candidateScmIds("hbjm_gradescm", "jobgrade", jobGradeIds);
    }

    public Map<Long, List<Long>> getJobLevelScmIdByLevelIds(List<Long> jobLevelIds) {
        return candidateScmIds("hbjm_levelscm", "joblevel", jobLevelIds);
    }

    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject range : new HRBaseServiceHelper("hbjm_jobrange")
                .loadDynamicObjectArray(new QFilter("job", "in", jobIds).toArray())) {
            Map<String, Object> info = new HashMap<>();
            info.put("jobgradeScmid", range.get("jobgradescm"));
            info.put("joblevelScmid", range.get("joblevelscm"));
            result.put(range.getLong("job"), info);
        }
        return result;
    }

    private static Map<Long, List<Long>> candidateScmIds(String entityName, String key, List<Long> ids) {
        Map<Long, List<Long>> result = new HashMap<>();
        for (DynamicObject link : new HRBaseServiceHelper(entityName)
                .loadDynamicObjectArray(new QFilter(key, "in", ids).toArray())) {
            result.computeIfAbsent(link.getLong(key), id -> new ArrayList<>()).add(link.getLong("scm"));
        }
        return result;
    }
}
