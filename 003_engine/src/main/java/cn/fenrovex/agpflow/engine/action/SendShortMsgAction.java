/*
 * Queues workflow SMS messages. The comma-separated target spec is split into mobile numbers and
 * user ids, and inline or named SysUISql queries can add more of either. User ids are resolved to
 * phone numbers in batches of up to 1000 through UserRepository. One SMSListInfo row holding the
 * expanded message is then inserted per number. The param map supplies the placeholder values and
 * the entity and record ids stored on each row.
 */
package cn.fenrovex.agpflow.engine.action;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agpflow.engine.entity.SMSListInfo;
import cn.fenrovex.agpflow.engine.repository.impl.UserRepository;
import cn.fenrovex.agpflow.engine.util.ParamUtility;
import cn.fenrovex.agpflow.engine.util.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 发送短信动作
 *
 */
@Component("SendShortMsgAction")
public class SendShortMsgAction implements IServerAction {
    private static Logger log = LoggerFactory.getLogger(SendShortMsgAction.class);

    /**
     * 短信发送
     *
     * @param mobiles 逗号分隔的手机号码、用户id、变量、SQL或sysuisql名称
     * @param msg    消息内容
     * @param param  参数
     */
    public void execute(String mobiles, String msg, Map<String, String> param) {
        // A blank target spec returns before any parsing or database access.
        if (StringUtils.isBlank(mobiles)) {
            log.warn("手机号为空");
            return;
        }

        List<String> mobileList = new ArrayList<String>();
        List<String> userIdList = new ArrayList<String>();
        parseNumbers(mobiles, param, mobileList, userIdList);

        if (StringUtils.isNotBlank(msg))
            msg = ParamUtility.replaceParam(msg, param);

        // One IDB instance is shared by all inserts in the loop below. The loop stops at the first
        // insert that throws, which is logged and rethrown as AppException.
        IDB db = IDBFactory.createDataBase();

        // Literal numbers come first, then numbers looked up for user ids. Duplicates are not
        // removed, so a number listed directly and also reached through a user produces two rows.
        List<String> mobilePhones = getAllMobliePhones(mobileList, userIdList);

        for (String mobile : mobilePhones) {

            // Blank entries are skipped without inserting a row.
            if (StringUtils.isBlank(mobile)) {
                continue;
            }

            SMSListInfo sms = new SMSListInfo();
            sms.RecId = (GeneralUtil.UUID());
            // User name and id are left empty; each row links back only through ResId and
            // ResInstId.
            sms.UserName = ("");
            sms.userId = ("");
            sms.Mobile = (mobile);
            sms.Contents = (msg);
            sms.ResId = param.get("PAM_WFENTITYID");
            sms.ResInstId = param.get("RECORDID");
            sms.RecDate = new Date();
            // The sending window spans the whole day.
            sms.SendTimeSpan = "0:00-23:59";

            try {
                db.insert(sms);
            } catch (Exception e) {
                log.error(e);
                throw new AppException(e);
            }
        }

    }

    private void parseNumbers(String mobiles, Map<String, String> param,
                              List<String> mobileList, List<String> userIdList) {
        if (StringUtils.isBlank(mobiles))
            return;

        String[] array = mobiles.split(",");
        for (String item : array) {
            if (StringUtils.isBlank(item))
                continue;

            item = item.trim();
            // A SELECT statement runs as a query. Failing that, a mobile number is kept as is.
            // Failing that, a variable is expanded and split on commas into user ids. Unlike the
            // email action, a variable is recognised here without needing '@'.
            if (StringHelper.isVar(item) || StringHelper.isSelectSql(item) || StringHelper.isMobliePhoneNumber(item)) {
                if (StringHelper.isSelectSql(item))
                    execSqlQuery(param, userIdList, mobileList, item);
                else if (StringHelper.isMobliePhoneNumber(item))
                    mobileList.add(item);
                else if (StringHelper.isVar(item)) {
                    String userids = ParamUtility.replaceParam(item, param);
                    userIdList.addAll(StringUtils.stringToList(userids, ','));
                } else {
                    userIdList.add(item);
                }

                continue;
            }

            //SysUISql
            SysUISql sql = SysUISql.getSysUISql(item, true);
            // Anything not matched above is looked up as a named SysUISql. If it has no non-empty
            // SQL, the raw item becomes a user id.
            if ((sql != null) && (!(StringUtils.isEmpty(sql.getSqlstr())))) {
                String sqlStr = sql.getSqlstr();
                execSqlQuery(param, userIdList, mobileList, sqlStr);
            } else {
                userIdList.add(item);//不是sysuisql时按用户id处理
            }
        }
    }

    private void execSqlQuery(Map<String, String> param, List<String> userIdList,
                              List<String> mobileList, String sqlStr) {
        IEncoder sqlEncoder = new Encoder.SqlEncoder();
        // Parameter values are escaped through the SQL encoder while being substituted into the
        // query text.
        sqlStr = ParamUtility.replaceParam(sqlStr, param, sqlEncoder);
        IDB db = IDBFactory.createDataBase();
        try {
            List<?> objs = db.selectObjs(sqlStr, null);
            if (objs == null || objs.size() == 0)
                return;

            for (Object obj : objs) {
                Object tempObj = obj;
                // For multi-column rows only the first column is read, so the query must select
                // the number or user id first.
                if (obj.getClass().isArray()) {
                    Object[] objArray = (Object[]) obj;
                    tempObj = objArray[0];
                }

                extractPhoneNumberOrUser(userIdList, mobileList, tempObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException(e);
        }
    }

    private void extractPhoneNumberOrUser(List<String> userIdList,
                                          List<String> mobileList, Object obj) {
        String id = StringUtils.toString(obj);
        if (StringUtils.isNotBlank(id)) {
            // Values passing the mobile-number check are kept as numbers; every other non-blank
            // value is treated as a user id.
            if (StringHelper.isMobliePhoneNumber(id))
                mobileList.add(id);
            else
                userIdList.add(id);

        }
    }

    private List<String> getAllMobliePhones(List<String> mobileList,
                                            List<String> userIdList) {
        List<String> allMobilePhones = new ArrayList<String>();
        // The null checks matter because getUserMobilePhone returns null, not an empty list, when
        // there are no user ids.
        if (mobileList != null)
            allMobilePhones.addAll(mobileList);

        List<String> userMobliePhones = getUserMobilePhone(userIdList);

        if (userMobliePhones != null)
            allMobilePhones.addAll(userMobliePhones);

        return allMobilePhones;
    }

    private List<String> getUserMobilePhone(List<String> userIdList) {
        // Returns null for a null or empty id list, which the caller tolerates.
        if ((userIdList == null) || (userIdList.isEmpty()))
            return null;

        List<String> userMobliePhones = new ArrayList<String>();
        // 每次最多查询1000个用户
        while (userIdList.size() > 1000) {
            // Ids are split into chunks of at most 1000: 2500 ids become two loop batches of 1000
            // and a final call with 500. The reassignment only narrows a subList view, so the
            // caller's list is not changed.
            List<String> tempList = userIdList.subList(0, 1000);
            userIdList = userIdList.subList(1000, userIdList.size());
            selectUserMobliePhone(userMobliePhones, tempList);
        }
        if (userIdList.size() > 0) {
            selectUserMobliePhone(userMobliePhones, userIdList);
        }
        return userMobliePhones;
    }

    private void selectUserMobliePhone(List<String> userMobliePhones,
                                       List<String> userIdList) {
        // Each batch gets a database from the factory, and the repository appends the numbers it
        // finds to userMobliePhones.
        IDB db = IDBFactory.createDataBase();
        UserRepository userRepo = new UserRepository(db);
        userRepo.selectUserMobliePhone(userMobliePhones, userIdList);
    }

}
