/*
 * Offers POST endpoints under sys/storage for uploading and deleting files. Each handler passes
 * its argument straight to the injected IStorageService and returns the service's ResultVo
 * unchanged.
 */
package com.dalsavio.common.storage.controller;

import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.mvc.controller.BaseController;
import com.dalsavio.common.storage.IStorageService;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Validated
@RestController
@RequestMapping("sys/storage")
public class SysStorageController extends BaseController {

    @Autowired
    private IStorageService storageService;

    private static final Logger logger = LoggerFactory.getLogger(SysStorageController.class);

    @RequestMapping(value = "save", method = RequestMethod.POST)
    public ResultVo save(@NotNull(message = "文件不能为空") MultipartFile[] files) {

        return storageService.save(files);
    }

    @RequestMapping(value = "remove", method = RequestMethod.POST)
    public ResultVo remove(@NotNull(message = "文件路径不能为空") String filePath) {

        return storageService.remove(filePath);
    }
}
