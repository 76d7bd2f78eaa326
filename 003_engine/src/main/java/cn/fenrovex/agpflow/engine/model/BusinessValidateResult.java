/*
 * Result of a business validation, made of a public result type and an error message; blank type
 * input counts as success.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agpflow.engine.entity.BusinessValidateResultType;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class BusinessValidateResult {
    public BusinessValidateResultType ResultType;
    public String ErrorMessage;

    public static BusinessValidateResult getSuccessResult(){
       return new BusinessValidateResult(BusinessValidateResultType.Success);
    }

    protected BusinessValidateResult() {
    }

    public BusinessValidateResult(BusinessValidateResultType resultType) {
        // Passes an empty message, so ErrorMessage is "" rather than null.
        this(resultType,"");
    }

    public BusinessValidateResult(BusinessValidateResultType resultType, String errorMessage){
        ResultType=resultType;
        ErrorMessage=errorMessage;
    }

    public BusinessValidateResult(String resultTypeIntString, String errorMessage){
        // A null or empty string means Success. Any other text is converted to an Integer and
        // mapped through the result type's valueOf(Integer).
        if(StringUtils.isEmpty(resultTypeIntString))
            ResultType=BusinessValidateResultType.Success;
        else
            ResultType= BusinessValidateResultType.valueOf(Convert.toInteger(resultTypeIntString));

        ErrorMessage=errorMessage;
    }
}
