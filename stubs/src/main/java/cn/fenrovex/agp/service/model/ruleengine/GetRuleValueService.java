// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in: the platform's rule engine is not rebuilt. No rules are known here, so every
// query is logged and answered with null (no rule value).
package cn.fenrovex.agp.service.model.ruleengine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GetRuleValueService {
    private static final Logger log = LoggerFactory.getLogger(GetRuleValueService.class);

    public Object analysisFlowGetRuleValue(FlowGetRuleValueArgument arg) {
        log.warn("no rule engine: rule value of rulecode={} packlabel={} judgeobjid={} is null",
                arg.getRulecode(), arg.getPacklabel(), arg.getJudgeobjid());
        return null;
    }
}
