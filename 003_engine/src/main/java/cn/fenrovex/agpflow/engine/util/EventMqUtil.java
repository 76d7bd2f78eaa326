/*
 * Posts message-queue messages through the MQService instance and wraps any failure in an
 * AppException. The collection overload posts each argument in iteration order. A failure stops
 * the loop, leaving later messages unsent. That overload returns true on success, and the
 * single-message overload returns null.
 */
package cn.fenrovex.agpflow.engine.util;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.service.core.MQService;
import cn.fenrovex.agp.service.model.mq.PostMessageArgument;

import java.util.Collection;

public class EventMqUtil {

    static Logger log = LoggerFactory.getLogger(EventMqUtil.class);

    public static Object postMessage(Collection<PostMessageArgument> arguments)
    {
        for (PostMessageArgument arg : arguments)
        {
            postMessage(arg);
        }

        return true;
    }

    public static Object postMessage(PostMessageArgument argument)
    {
        try
        {
            MQService.instance().postMessage(argument);
        }
        catch (Exception e)
        {
            throw new AppException(e);
        }

        return null;
    }
}
