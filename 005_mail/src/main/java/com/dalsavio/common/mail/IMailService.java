package com.dalsavio.common.mail;

import java.io.InputStream;

/**
 * 邮件Service
 */
public interface IMailService {

    /**
     *@description: 发送邮箱
     *
     * @param to: 收件人
     * @param subject: 主题
     * @param content: 内容
     *
     * @return: boolean
     */
    boolean sendMail(String to, String subject, String content);

    /**
     * @description: 发送邮箱
     *
     * @param to: 收件人
     * @param subject: 主题
     * @param content: 内容
     * @param filePath: 附件路径
     *
     * @return: boolean
     */
    boolean sendMail(String to, String subject, String content, String[] filePath);

    /**
     * @description: 发送邮箱
     *
     * @param to: 收件人
     * @param subject: 主题
     * @param content: 内容
     * @param fileName: 文件名称
     * @param bytes: 文件字节流
     *
     * @return: boolean
     */
    boolean sendMail(String to, String subject, String content, String fileName, byte[] bytes);

    /**
     * @description: 发送邮箱
     *
     * @param to: 收件人
     * @param subject: 主题
     * @param content: 内容
     * @param fileName: 文件名称
     * @param inputStream: 文件流
     *
     * @return: boolean
     */
    boolean sendMail(String to, String subject, String content, String fileName, InputStream inputStream);
}
