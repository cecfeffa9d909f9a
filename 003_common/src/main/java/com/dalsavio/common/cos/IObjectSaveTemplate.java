package com.dalsavio.common.cos;

import java.io.InputStream;

import javax.activation.MimetypesFileTypeMap;

public interface IObjectSaveTemplate {

    MimetypesFileTypeMap mimetypesFileTypeMap = new MimetypesFileTypeMap();

    /**
     * 保存指定的对象
     *
     * @param filePath 本地文件路径
     * @return 远程路径
     */
    String putObject(String filePath);

    /**
     * 保存指定的对象
     *
     * @param objectName 远程对象名称
     * @param filePath   本地文件路径
     * @return 远程路径
     */
    String putObject(String objectName, String filePath);

    /**
     * 保存指定的对象
     *
     * @param bucketName 存储桶名称
     * @param objectName 远程对象名称
     * @param filePath   本地文件路径
     * @return 远程路径
     */
    String putObject(String bucketName, String objectName, String filePath);

    /**
     * 保存指定的对象
     *
     * @param fileName    文件名称
     * @param inputStream 文件流
     * @return 远程路径
     */
    String putObject(String fileName, InputStream inputStream);

    /**
     * 保存指定的对象
     *
     * @param objectName  远程对象名称
     * @param fileName    文件名称
     * @param inputStream 文件流
     * @return 远程路径
     */
    String putObject(String objectName, String fileName, InputStream inputStream);

    /**
     * 保存指定的对象
     *
     * @param bucketName  存储桶名称
     * @param objectName  远程对象名称
     * @param fileName    文件名称
     * @param inputStream 文件流
     * @return 远程路径
     */
    String putObject(String bucketName, String objectName, String fileName, InputStream inputStream);

    /**
     * 删除指定的对象
     *
     * @param bucketName 存储桶名称
     * @param objectName 远程对象名称
     * @return 删除成功返回true，否则false
     */
    boolean deleteObject(String bucketName, String objectName);

    /**
     * 删除指定的对象
     *
     * @param objectName 远程对象名称
     * @return 删除成功返回true，否则false
     */
    boolean deleteObject(String objectName);
}
