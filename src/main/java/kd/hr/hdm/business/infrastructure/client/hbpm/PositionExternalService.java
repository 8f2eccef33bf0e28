/*
 * Reads the versions of positions in hbpm_position in force on a date and returns, for each
 * version, a new record holding boid plus the requested fields, listed under hisdata in a success
 * response.
 */
package kd.hr.hdm.business.infrastructure.client.hbpm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

/**
 * 岗位服务：岗位历史版本（hbpm_position）的查询
 */
public class PositionExternalService {

    private static final PositionExternalService INSTANCE = new PositionExternalService();

    public static PositionExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 查询岗位在date生效（bsed <= date <= bsled）的历史版本，每个版本带boid及fields（逗号分隔）中的字段，
     * 放在返回数据的hisdata下
     */
    public HrApiResponse<Map<String, Object>> queryPositionHis(List<Long> boids, Date date, String fields) {
        DynamicObject[] positions = new HRBaseServiceHelper("hbpm_position").loadDynamicObjectArray(new QFilter[]{
                new QFilter("boid", "in", boids), new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date)});
        List<DynamicObject> hisData = new ArrayList<>(positions.length);
        for (DynamicObject position : positions) {
            DynamicObject positionHis = new DynamicObject();
            // boid is always copied, so callers can tell the versions apart even when fields does
            // not name it.
            positionHis.set("boid", position.get("boid"));
            // Split on commas without trimming: "job,jobscm" asks for job and jobscm, while "job,
            // jobscm" asks for " jobscm" with a leading space.
            for (String field : fields.split(",")) {
                positionHis.set(field, position.get(field));
            }
            hisData.add(positionHis);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("hisdata", hisData);
        // Success is returned even when nothing matches; hisdata is then an empty list.
        return HrApiResponse.success(data);
    }
}
