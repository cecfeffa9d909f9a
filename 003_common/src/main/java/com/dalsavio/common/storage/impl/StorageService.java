/*
 * Stores uploaded files on the local disk under a configured root, or in object storage through
 * the injected IObjectSaveTemplate, and removes them again; the storage.type property picks the
 * backend. The array save checks the file count, then hands each non-empty file's stream to the
 * single-file save, which dispatches on type; remove dispatches the same way. Both backends report
 * the stored location as a path starting with "/", relative to the disk root or the bucket, and
 * the remove methods expect that same path back. Results are ResultVo values, and the array save
 * and the disk methods log exceptions and return failure results.
 */
package com.dalsavio.common.storage.impl;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoFailure;
import com.dalsavio.common.core.model.ResultVoSuccess;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.cos.IObjectSaveTemplate;
import com.dalsavio.common.storage.IStorageService;
import com.dalsavio.common.util.IOFileUtils;
import com.dalsavio.common.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 存储服务
 */
@Component
public class StorageService implements IStorageService {

    /**
     * 存储方式
     */
    @Value("${storage.type:disk}")
    private String type;

    /**
     * 文件存储绝对路径
     */
    @Value("${storage.path}")
    private String path;

    /**
     * 最多文件数量
     */
    @Value("${storage.max-files-limit:10}")
    private int maxFilesLimit;

    /**
     * Used only when type is "cos"; the disk branches never touch it.
     */
    @Autowired
    private IObjectSaveTemplate objectSaveTemplate;

    private static final Logger logger = LoggerFactory.getLogger(StorageService.class);

    @Override
    public ResultVo save(MultipartFile[] multipartFiles) {
        ResultVo allResultVo = ResultVoBuilder.success("存储文件完成");

        // The checks run in order, so an empty array is rejected before the limit check. With the
        // default limit of 10, an array of 11 files is rejected as a whole and nothing is saved. A
        // null array throws inside the try and becomes a failure result.
        try {
            // 未上传文件或文件为空
            if (multipartFiles.length == 0) {
                allResultVo = ResultVoBuilder.result(ResultEnum.STORAGE_FILE_IS_NULL);
            }
            // 上传文件数量达到最大限制
            else if (multipartFiles.length > this.maxFilesLimit) {
                allResultVo = ResultVoBuilder.result(ResultEnum.STORAGE_FILE_NUMBER_LIMIT);
            }
            // 文件上传正常
            else {
                List<Object> resultVoList = new ArrayList<>();
                for (MultipartFile multipartFile : multipartFiles) {
                    ResultVo singleResultVo = null;
                    // A null or empty entry gets a STORAGE_FILE_IS_NULL result instead of stopping
                    // the batch, so the output list keeps one entry per input file, in input
                    // order.
                    if (multipartFile != null && !multipartFile.isEmpty() && multipartFile.getSize() > 0) {
                        // 存储文件
                        try (InputStream inputStream = multipartFile.getInputStream()) {
                            // The stream is closed after the single-file save returns. An
                            // IOException from getInputStream escapes to the outer catch and
                            // replaces the whole batch result with a failure.
                            singleResultVo = this.save(multipartFile.getOriginalFilename(), inputStream);
                        }
                    }
                    else {
                        singleResultVo = ResultVoBuilder.result(ResultEnum.STORAGE_FILE_IS_NULL);
                    }

                    // Only each result's data is collected, such as the fileName/path map from a
                    // successful save, so the status and message of each single result are
                    // dropped.
                    resultVoList.add(singleResultVo.getData());
                }

                allResultVo.setData(resultVoList);
            }
        } catch (Exception ex) {
            String msg = "存储文件失败";
            logger.error(msg, ex);
            allResultVo = ResultVoBuilder.failure(msg);
        }

        return allResultVo;
    }

    @Override
    public ResultVo save(String fileName, InputStream inputStream) {
        ResultVo resultVo = new ResultVoSuccess();

        // An unknown type yields STORAGE_CAN_NOT_SURE_TYPE without reading the stream.
        switch (this.type) {
            case "disk":
                resultVo = this.saveToDisk(fileName, inputStream);
                break;
            case "cos":
                resultVo = this.saveToCOS(fileName, inputStream);
                break;
            default:
                resultVo = ResultVoBuilder.result(ResultEnum.STORAGE_CAN_NOT_SURE_TYPE);
                break;
        }

        return resultVo;
    }

    @Override
    public ResultVo remove(String filePath) {
        ResultVo resultVo = new ResultVoSuccess();

        // Must run with the same type as the save, because the disk branch joins the path onto the
        // local root while the COS branch treats it as an object name.
        switch (this.type) {
            case "disk":
                resultVo = this.removeFromDisk(filePath);
                break;
            case "cos":
                resultVo = this.removeFromCOS(filePath);
                break;
            default:
                resultVo = ResultVoBuilder.result(ResultEnum.STORAGE_CAN_NOT_SURE_TYPE);
                break;
        }

        return resultVo;
    }

    private ResultVo saveToDisk(String fileName, InputStream inputStream) {
        ResultVo resultVo = ResultVoBuilder.success("存储文件到磁盘成功！");
        try {
            // 必须指定存储目录
            if (StringUtils.isNotEmpty(this.path)) {
                // 生成存储相对路径
                String pathName = IOFileUtils.getStoragePath(fileName);
                // 拼接存储绝对路径
                String absPathName = FilenameUtils.normalize(FilenameUtils.concat(this.path, pathName), true);
                // 存储文件
                byte[] data = IOFileUtils.toByteArray(inputStream);
                // The whole stream is buffered in memory before the file is written.
                IOFileUtils.writeByteArrayToFile(absPathName, data);

                // Example: with path "/data/files" and a generated relative path "img/a.png", the
                // bytes go to "/data/files/img/a.png" and the result reports "/img/a.png", which
                // removeFromDisk later joins back onto the same root.
                Map<String, String> dataMap = new LinkedHashMap<>();
                dataMap.put("fileName", fileName);
                dataMap.put("path", "/" + pathName);

                resultVo.setData(dataMap);
            }
            else {
                logger.error(ResultEnum.STORAGE_MUST_SPECIFY_PATH.getMsg());
                resultVo = ResultVoBuilder.result(ResultEnum.STORAGE_MUST_SPECIFY_PATH);
            }
        } catch (Exception ex) {
            String errorMessage = "存储文件到磁盘失败！";
            logger.error(errorMessage, ex);
            resultVo = ResultVoBuilder.failure(errorMessage);
        }
        return resultVo;
    }

    private ResultVo saveToCOS(String fileName, InputStream inputStream) {
        ResultVo resultVo = new ResultVoSuccess("存储文件到COS成功！");

        // The template logs its own errors and returns an empty string on failure, so this
        // emptiness check is the only failure signal here.
        String pathName = this.objectSaveTemplate.putObject(fileName, inputStream);
        if (StringUtils.isNotEmpty(pathName)) {
            Map<String, String> dataMap = new LinkedHashMap<>();
            dataMap.put("fileName", fileName);
            dataMap.put("path", pathName);

            resultVo.setData(dataMap);
        }
        else {
            logger.error("存储文件到COS失败！");
            resultVo = new ResultVoFailure();
        }

        return resultVo;
    }

    private ResultVo removeFromDisk(String filePath) {
        String errorMessage = "从磁盘删除文件失败！";
        ResultVo resultVo = ResultVoBuilder.success("从磁盘删除文件成功！");
        // The leading "/" is stripped because concat returns an absolute second argument
        // unchanged, which would bypass the root. normalize returns null when ".." climbs above
        // the top of the path.
        try {
            // 必须指定存储目录
            if (StringUtils.isNotEmpty(this.path)) {
                // 拼接文件绝对路径
                filePath = FilenameUtils.normalize(
                        FilenameUtils.concat(this.path, StringUtils.removeStart(filePath, "/")), true);
                // 只允许删除存储目录内的文件
                String basePath = FilenameUtils.normalize(this.path + "/", true);
                // The root gets a trailing "/" so that a sibling such as "/data/files2" fails the
                // prefix test. Example: "/../etc/x" joins to "/data/etc/x" and fails the prefix
                // check. The || conditions short-circuit, so forceDelete runs only after both
                // checks pass.
                if (filePath == null || !filePath.startsWith(basePath) || !IOFileUtils.forceDelete(filePath)) {
                    logger.error(errorMessage);
                    resultVo = ResultVoBuilder.failure(errorMessage);
                }
            }
            else {
                logger.error(ResultEnum.STORAGE_MUST_SPECIFY_PATH.getMsg());
                resultVo = ResultVoBuilder.result(ResultEnum.STORAGE_MUST_SPECIFY_PATH);
            }
        } catch (Exception ex) {
            logger.error(errorMessage, ex);
            resultVo = ResultVoBuilder.failure(errorMessage);
        }

        return resultVo;
    }

    private ResultVo removeFromCOS(String filePath) {
        ResultVo resultVo = ResultVoBuilder.success("从COS删除文件成功！");
        // The saved path is "/" plus the object name, so the leading "/" is dropped, as removeFromDisk does.
        if (!this.objectSaveTemplate.deleteObject(StringUtils.removeStart(filePath, "/"))) {
            // A false return also covers any exception inside the template, which has already been
            // logged there.
            String errorMessage = "从COS删除文件失败！";
            logger.error(errorMessage);
            resultVo = ResultVoBuilder.failure(errorMessage);
        }

        return resultVo;
    }

}
