// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.model.ruleengine;

/**
 * A rule-engine query: a rule code or a rule package label, judged for one object.
 */
public class FlowGetRuleValueArgument {
    private String rulecode;
    private String judgeobjid;
    private String packlabel;

    public String getRulecode() {
        return rulecode;
    }

    public void setRulecode(String rulecode) {
        this.rulecode = rulecode;
    }

    public String getJudgeobjid() {
        return judgeobjid;
    }

    public void setJudgeobjid(String judgeobjid) {
        this.judgeobjid = judgeobjid;
    }

    public String getPacklabel() {
        return packlabel;
    }

    public void setPacklabel(String packlabel) {
        this.packlabel = packlabel;
    }
}
