/*
 * Exposes two POST endpoints under sys/mail that pass request parameters to the injected mail
 * service: one sends a plain message and the other attaches an uploaded file. With @Validated on
 * the class, the @NotNull parameter constraints are enforced by method validation, so a missing
 * parameter is rejected before the service is called. The plain endpoint reports the service's
 * boolean result, while the attachment endpoint always reports success.
 */
package com.dalsavio.common.mail.controller;

import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.core.mvc.controller.BaseController;
import com.dalsavio.common.mail.IMailService;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 邮件发送控制器
 */
@Validated
@RestController
@RequestMapping("sys/mail")
public class SysMailController extends BaseController {

    @Autowired
    private IMailService mailService;

    private static final Logger logger = LoggerFactory.getLogger(SysMailController.class);

    /**
     * @description: 发送邮件
     *
     * @param to: 收件人
     * @param subject: 邮件主题
     * @param content: 邮件内容
     *
     * @return: com.dalsavio.common.core.model.ResultVo
     */
    @RequestMapping(value = "send", method = RequestMethod.POST)
    public ResultVo send(@NotNull(message = "收件人不能为空") String to,
                             @NotNull(message = "主题不能为空") String subject,
                             @NotNull(message = "内容不能为空") String content) {
        // The three-argument sendMail returns false when creating or sending the message threw,
        // and that boolean is handed to assertResultVo together with the operation label.
        return ResultVoBuilder.assertResultVo(mailService.sendMail(to, subject, content),"邮件发送");
    }

    /**
     * @description: 以附件的形式发送邮件
     *
     * @param to: 收件人
     * @param subject: 邮件主题
     * @param content: 邮件内容
     * @param file: 文件
     *
     * @return: com.dalsavio.common.core.model.ResultVo
     */
    @RequestMapping(value = "sendByAttachment", method = RequestMethod.POST)
    public ResultVo sendByAttachment(@NotNull(message = "收件人不能为空") String to,
                                         @NotNull(message = "主题不能为空") String subject,
                                         @NotNull(message = "内容不能为空") String content,
                                         @NotNull(message = "文件不能为空") MultipartFile file) {

        // Any exception here, including an IOException from opening the upload stream, is only
        // logged at warn level, and the boolean from sendMail is ignored.
        try {
            // The upload's original filename becomes the attachment name, and the service copies
            // the stream into memory and closes it.
            mailService.sendMail(to, subject, content, file.getOriginalFilename(), file.getInputStream());
        } catch (Exception ex) {
            logger.warn("邮件发送异常，但可能真正发送中：{}", ex.getMessage());
        }
        return ResultVoBuilder.success("邮件已经发送");
    }
}
