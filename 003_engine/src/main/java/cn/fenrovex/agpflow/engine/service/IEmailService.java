/*
 * Declares one operation that sends the email described by an EmailInfo.
 */
package cn.fenrovex.agpflow.engine.service;

import cn.fenrovex.agpflow.engine.entity.EmailInfo;

public interface IEmailService {
    void sendEmail(EmailInfo emailInfo) throws Exception;
}
