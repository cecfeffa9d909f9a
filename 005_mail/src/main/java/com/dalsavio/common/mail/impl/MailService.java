/*
 * Builds and sends MIME mail through Spring's JavaMailSender, with the sender address taken from
 * spring.mail.from-addr. Each public sendMail creates a fresh MimeMessage and fills sender,
 * recipient, subject and HTML body in buildMimeMessageHelper. It then adds attachments through the
 * buildAttachment overload matching their form (paths, bytes or stream) and sends. Builder errors
 * are logged and swallowed, so sending still goes ahead.
 */
package com.dalsavio.common.mail.impl;

import com.dalsavio.common.mail.IMailService;

import java.io.File;
import java.io.InputStream;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class MailService implements IMailService {

    /**
     * Sender address, set on every message and repeated in each success or failure log line.
     */
    @Value("${spring.mail.from-addr}")
    private String from;

    @Autowired
    private JavaMailSender mailSender;

    private static final Logger logger = LoggerFactory.getLogger(MailService.class);

    @Override
    public boolean sendMail(String to, String subject, String content) {
        // A null path array counts as empty, so no attachment is added; this self-call bypasses
        // the Spring proxy, so @Async on the target does not apply and the send runs in the
        // caller's thread.
        return sendMail(to, subject, content, (String[])null);
    }

    @Override
    @Async
    public boolean sendMail(String to, String subject, String content, String[] filePath) {

        // Only exceptions from createMimeMessage and send reach this catch, since the builders
        // catch their own; they are logged with the stack trace and turn into false.
        try {
            MimeMessage message = mailSender.createMimeMessage();

            // 构建邮件
            buildAttachment(buildMimeMessageHelper(message, to, subject, content), filePath);
            mailSender.send(message);
            logger.info("邮件发送成功：from: {}，to: {}", from, to);
        } catch (Exception ex) {
            logger.error("邮件发送失败：from: {}，to: {}", from, to, ex);
            return false;
        }

        return true;
    }

    @Override
    @Async
    public boolean sendMail(String to, String subject, String content, String fileName, byte[] bytes) {

        try {
            MimeMessage message = mailSender.createMimeMessage();

            // 构建邮件
            buildAttachment(buildMimeMessageHelper(message, to, subject, content), fileName, bytes);
            mailSender.send(message);
            logger.info("邮件发送成功：from: {}，to: {}", from, to);
        } catch (Exception ex) {
            logger.error("邮件发送失败：from: {}，to: {}", from, to, ex);
            return false;
        }

        return true;
    }

    @Override
    @Async
    public boolean sendMail(String to, String subject, String content, String fileName, InputStream inputStream) {
        // The stream is fully read and closed inside buildAttachment before send is called.
        try {
            MimeMessage message = mailSender.createMimeMessage();

            // 构建邮件
            buildAttachment(buildMimeMessageHelper(message, to, subject, content), fileName, inputStream);
            mailSender.send(message);
            logger.info("邮件发送成功：from: {}，to: {}", from, to);
        } catch (Exception ex) {
            logger.error("邮件发送失败：from: {}，to: {}", from, to, ex);
            return false;
        }

        return true;
    }
    /**
     * @description: 构建MimeMessageHelper
     *
     * @param message:
     * @param to:
     * @param subject:
     * @param content:
     *
     * @return: org.springframework.mail.javamail.MimeMessageHelper
     */
    private MimeMessageHelper buildMimeMessageHelper(MimeMessage message, String to, String subject, String content) {

        MimeMessageHelper mimeMessageHelper = null;
        try {
            // Passing true makes the message multipart, which addAttachment requires.
            mimeMessageHelper = new MimeMessageHelper(message, true);
            mimeMessageHelper.setFrom(from);
            mimeMessageHelper.setTo(to);
            mimeMessageHelper.setSubject(subject);
            // Passing true marks the body as HTML rather than plain text.
            mimeMessageHelper.setText(content, true);
        } catch (Exception ex) {
            logger.error("构建MimeMessageHelper失败", ex);
        }

        return mimeMessageHelper;
    }

    /**
     * @description: 构建附件：通过文件路径
     *
     * @param mimeMessageHelper:
     * @param filePath: 文件路径
     *
     * @return: org.springframework.mail.javamail.MimeMessageHelper
     */
    private MimeMessageHelper buildAttachment(MimeMessageHelper mimeMessageHelper, String[] filePath) {
        try {
            // A null or zero-length array adds nothing.
            if (ArrayUtils.isNotEmpty(filePath)) {
                for (int i=0; i<filePath.length; i++) {
                    File file = new File(filePath[i]);
                    // The attachment is named after the last path segment, so /tmp/report.pdf is
                    // attached as report.pdf; an exception ends the loop, skipping the remaining
                    // paths.
                    mimeMessageHelper.addAttachment(file.getName(), file);
                }
            }
        } catch (Exception ex) {
            logger.error("构建邮件附件失败", ex);
        }

        return mimeMessageHelper;
    }

    /**
     * @description: 构建附件：通过InputStream
     *
     * @param mimeMessageHelper:
     * @param fileName: 文件名称
     * @param inputStream: 流文件
     *
     * @return: org.springframework.mail.javamail.MimeMessageHelper
     */
    private MimeMessageHelper buildAttachment(MimeMessageHelper mimeMessageHelper, String fileName, InputStream inputStream) {
        // Try-with-resources closes the caller's stream once it is copied into memory, even when
        // copying fails.
        try (InputStream attachment = inputStream) {
            byte[] bytes = IOUtils.toByteArray(attachment);

            // A ByteArrayResource can be reopened each time the message is written, which a
            // one-shot stream cannot.
            mimeMessageHelper.addAttachment(fileName, new ByteArrayResource(bytes));
        } catch (Exception ex) {
            logger.error("构建邮件附件失败", ex);
        }

        return mimeMessageHelper;
    }

    /**
     * @description: 构建附件：通过字节数组
     */
    private MimeMessageHelper buildAttachment(MimeMessageHelper mimeMessageHelper, String fileName, byte[] bytes) {
        try {

            mimeMessageHelper.addAttachment(fileName, new ByteArrayResource(bytes));
        } catch (Exception ex) {
            logger.error("构建邮件附件失败", ex);
        }

        return mimeMessageHelper;
    }
}
