package com.dalsavio.common.util.network;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpClient {

    private final static Logger logger = LoggerFactory.getLogger(FtpClient.class);
    
    private final FTPClient ftpClient = new FTPClient();

    /**
     * 控制连接建立时使用的编码，连接后再设置的编码不再对控制连接生效
     */
    private String connectedEncoding = FTP.DEFAULT_CONTROL_ENCODING;
    
    public final FTPClient getFtpclient() {
    	return ftpClient;
    }
    
    /**
     * Connect to the FTP server.
     * @param ip - The IP of FTP server.
     * @param port - The port of FTP server.
     * @param uid - The user identification.
     * @param pwd - The user password.
     * @return - Return true if connect success else return false.
     */
    public final boolean connect(String ip, String port, String uid, String pwd) {
    	
    	boolean effect = true;
    	
    	try {
	        connectedEncoding = ftpClient.getControlEncoding();
	        ftpClient.connect(ip, Integer.parseInt(port));
	        ftpClient.login(uid, pwd);
	        int reply = ftpClient.getReplyCode();
	        if (!FTPReply.isPositiveCompletion(reply)) {
	            ftpClient.disconnect();
	            effect = false;
	        }
    	} catch(Exception ex) {
            logger.warn("connect fail: " + ex.getMessage());
            disconnect();
            effect = false;
    	}
    	
    	return effect;
    }

    /**
     * Disconnect to the FTP server.
     */
    public final void disconnect() {
        if (ftpClient.isConnected()) {
            try {
                try {
                    ftpClient.logout();
                } finally {
                    ftpClient.disconnect();
                }
                logger.info("disconnect success!");
            } catch(Exception ex) {
            	logger.warn("disconnect fail: " + ex.getMessage());
            }
        }
    }

    /**
     * Verify FTP connection status.
     * @return - Return true if be connected else return false.
     */
    public final boolean isConnected() {
    	return ftpClient.isConnected();
    }

    /**
     * Upload ASCII file.
     * @param remoteSubPath - The relative pathe of remote FTP server.
     * @param remoteFileName - The upload file name.
     * @param file - The upload file.
     * @return - Return true if upload success else return false.
     */
    public final boolean putAsciiFile(String remoteSubPath, String remoteFileName, File file) {
    	return put(remoteSubPath, remoteFileName, file, "UTF-8", FTP.ASCII_FILE_TYPE);
    }

    /**
     * Upload ASCII file with special encoding.
     * @param remoteSubPath - The relative pathe of remote FTP server.
     * @param remoteFileName - The upload file name.
     * @param file - The upload file.
     * @param encoding - The encoding.
     * @return - Return true if upload success else return false.
     */
    public final boolean putAsciiFile(String remoteSubPath, String remoteFileName, File file, String encoding) {
    	return put(remoteSubPath, remoteFileName, file, encoding, FTP.ASCII_FILE_TYPE);
    }
    
    /**
     * Upload Binary file.
     * @param remoteSubPath - The relative pathe of remote FTP server.
     * @param remoteFileName - The upload file name.
     * @param file - The upload file.
     * @return - Return true if upload success else return false.
     */
    public final boolean putBinaryFile(String remoteSubPath, String remoteFileName, File file) {
    	return put(remoteSubPath, remoteFileName, file, "UTF-8", FTP.BINARY_FILE_TYPE);
    }
    
    /**
     * Upload Binary file with special encoding.
     * @param remoteSubPath - The relative pathe of remote FTP server.
     * @param remoteFileName - The upload file name.
     * @param file - The upload file.
     * @param encoding - The encoding.
     * @return - Return true if upload success else return false.
     */
    public final boolean putBinaryFile(String remoteSubPath, String remoteFileName, File file, String encoding) {
    	return put(remoteSubPath, remoteFileName, file, encoding, FTP.BINARY_FILE_TYPE);
    }

    /**
     * Upload File.
     * @param remoteSubPath - The relative pathe of remote FTP server.
     * @param remoteFileName - The upload file name.
     * @param file - The upload file.
     * @param encoding - The put file encoding.
     * @param fileType - The FptClient setting file type.
     * @return - Return true if upload success else return false.
     */
    public final boolean put(String remoteSubPath, String remoteFileName, File file, String encoding, int fileType) {
    	
    	FileInputStream fis = null;
    	boolean effect = false;
    	
    	try {
	        if (ftpClient.isConnected()) {
	            fis = new FileInputStream(file);
	            // 路径和文件名按指定编码转成字节，再以控制连接的编码原样发送
	            ftpClient.setControlEncoding(encoding);
	            ftpClient.setFileType(fileType);
	            ftpClient.enterLocalPassiveMode();
	            effect = ftpClient.changeWorkingDirectory(new String(remoteSubPath.getBytes(encoding), connectedEncoding))
	                    && ftpClient.storeFile(new String(remoteFileName.getBytes(encoding), connectedEncoding), fis);
	            logger.info("put file [" + file.getName() + "] " + (effect ? "success!" : "failure!"));
	        }
    	} catch(Exception ex) {
            logger.warn("put file [" + file.getName() + "] failure: " + ex.getMessage());
            effect = false;
    	} finally {
    		if (fis != null) {
    			try {
					fis.close();
				} catch (Exception ex) {
					logger.warn("close resource fail: " + ex.getMessage());
				}
    		}
    	}
    	
    	return effect;
    }
    
    /**  
     * Change working directory.  
     * @param remoteSubPath - The relative pathe of remote FTP server.  
     * @return Boolean the true is success : false is fail;  
     */
    public final boolean cd(String remoteSubPath) {
    	boolean effect = true;
    	try {
    		effect = ftpClient.changeWorkingDirectory(remoteSubPath);
    		logger.info("change working directory [" + remoteSubPath + ":" + effect + "]");
    	} catch(Exception ex) {
    		logger.error("change working directory fail", ex);
    		effect = false;
    	}
    	return effect;
    }
    
    /**  
     * Change working directory cascade.  
     * @param remoteSubPath - The relative pathe of remote FTP server.  
     * @return Boolean the true is success : false is fail;  
     */
    public final boolean cdCascade(String remoteSubPath) {
    	boolean effect = true;
    	try {
			String[] dirs = remoteSubPath.replaceAll("\\\\", "/").split("/");
			for (String dir : dirs) {
				if(StringUtils.isEmpty(dir)){
					continue;
				}
				if (!cd(dir)) {
					throw new Exception("change working directory fail");
				}
			}
    	} catch(Exception ex) {
    		logger.error("change working directory fail", ex);
    		effect = false;
    	}
    	return effect;
    }
    
    /**  
     * Make Directory.  
     * @param remoteSubPath - The relative pathe of remote FTP server.  
     * @return Boolean the true is success : false is fail;  
     */
    public final boolean mkdir(String remoteSubPath) {
    	boolean effect = true;
    	try {
    		boolean result = ftpClient.makeDirectory(remoteSubPath);
    		if(result){
    			 logger.info("the directory ["+remoteSubPath+"] is created!");
			} else {
				// If directory exists.
				logger.info("directory ["+remoteSubPath+"] is not created, it may already exist.");
			}
    		effect = ftpClient.changeWorkingDirectory(remoteSubPath);
    	} catch(Exception ex) {
    		logger.warn("make directory fail: " + ex.getMessage());
    		effect = false;
    	}
    	return effect;
    }
}
