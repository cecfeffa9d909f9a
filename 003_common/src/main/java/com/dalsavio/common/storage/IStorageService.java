package com.dalsavio.common.storage;

import com.dalsavio.common.core.model.ResultVo;

import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

public interface IStorageService {

    /**
     * 存储对象
     *
     * @param files 文件对象
     * @return 保存结果
     */
    ResultVo save(MultipartFile[] files);

    /**
     * 存储对象
     *
     * @param fileName    文件名称
     * @param inputStream 文件流
     * @return 保存结果
     */
    ResultVo save(String fileName, InputStream inputStream);

    /**
     * 删除对象
     *
     * @param filePath 文件路径
     * @return 删除结果
     */
    ResultVo remove(String filePath);
}
