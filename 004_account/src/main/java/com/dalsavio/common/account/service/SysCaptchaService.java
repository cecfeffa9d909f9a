/*
 * Generates and checks image captchas, and takes part in login as an ILoginProcessingChain.
 * getImageCaptcha makes a random code, draws it onto an 80×40 PNG and stores the expected answer
 * in Redis under "captcha:" plus a fresh uuid with a timeout in minutes. It returns the uuid and
 * the image as a data URI. At login, loginPreprocessing passes the client's uuid and answer to
 * verifyImageCaptcha, which reads the key and deletes it so that each captcha allows only one
 * attempt. The check runs only when shiro.login-captcha is true.
 */
package com.dalsavio.common.account.service;

import com.dalsavio.common.account.event.ILoginProcessingChain;
import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.util.RandomUtils;
import com.dalsavio.common.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Because this is a Spring bean that implements ILoginProcessingChain, SysAuthcService picks it up
 * automatically as a login chain step.
 */
@Configuration
public class SysCaptchaService implements ILoginProcessingChain {

    /**
     * 验证码的类型
     * 1-算数
     * 2-字符数字
     * 3-字符
     */
    @Value("${shiro.captcha.type:2}")
    private String captchaType;

    /**
     * 验证码的有效时间(单位：分钟)
     */
    @Value("${shiro.captcha.timeout:5}")
    private long captchaTimeout;

    /**
     * 设置是否开启登录页的验证码
     */
    @Value("${shiro.login-captcha:false}")
    private boolean loginCaptcha;

    /**
     * 验证码在redis中的键前缀，客户端传入的uuid只能指向验证码
     */
    private static final String CAPTCHA_KEY_PREFIX = "captcha:";

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    private static final Logger logger = LoggerFactory.getLogger(SysCaptchaService.class);

    @Override
    public ResultVo loginPreprocessing(Map<String, String> parameterMap) {
        ResultVo resultVo = ResultVoBuilder.success();

        // When captchas are disabled, the result stays success so the login chain moves on to the
        // next step.
        if(loginCaptcha) {
            resultVo = verifyImageCaptcha(
                    StringUtils.defaultStr(parameterMap.get("uuid")),
                    StringUtils.defaultStr(parameterMap.get("captcha")));
        }

        return resultVo;
    }

    /**
     * 获取图像验证码
     *
     * @return Base64编码的图像验证码
     */
    public ResultVo getImageCaptcha() {
        ResultVo resultVo = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            String[] arithmeticResult = null;
            // 默认纯数字验证码
            String baseCode = RandomUtils.randomNumeric(4).toUpperCase();
            // captchaType picks the text: "1" gives an arithmetic question, "2" four upper-cased
            // alphanumerics and "3" four upper-cased letters. Any other value keeps the numeric
            // default.
            if (captchaType.equalsIgnoreCase("1")) {
                arithmeticResult = arithmetic();
                baseCode = arithmeticResult[0];
            } else if (captchaType.equalsIgnoreCase("2")) {
                // 获取驗證碼
                baseCode = RandomStringUtils.randomAlphanumeric(4).toUpperCase();
            } else if (captchaType.equalsIgnoreCase("3")) {
                // 获取驗證碼
                baseCode = RandomStringUtils.randomAlphabetic(4).toUpperCase();
            }

            int width = 80;
            int height = 40;
            Font font = new Font("SansSerif", Font.ITALIC, 30);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(getRandColor(180, 255));
            graphics.fillRect(0, 0, width, height);
            graphics.setFont(font);
            Random rand = new Random();
            // 验证码显示宽度
            int charWidth = (width - 10) / baseCode.length();
            for (int i = 0; i < baseCode.length(); i++) {
                String singleCode = baseCode.substring(i, i + 1);
                graphics.setColor(getRandColor(10, 150));
                // Each character is drawn at x = 5 + i*charWidth and y = 25, each moved by -4 to
                // +4 pixels. For the third of four characters, x therefore falls between 35 and
                // 43.
                graphics.drawString(singleCode,
                        5 + i * charWidth + (rand.nextInt(2) == 1 ? rand.nextInt(5) : -rand.nextInt(5)),
                        25 + (rand.nextInt(2) == 1 ? rand.nextInt(5) : -rand.nextInt(5)));
            }
            // 增加干扰线
            for (int i = 0; i < 120; i++) {
                // 120 short noise strokes, each running up to 9 pixels right and 4 pixels down
                // from a random start point, drawn in the same dark range as the text.
                Random random = new Random();
                int xs = random.nextInt(width);
                int ys = random.nextInt(height);
                int xe = xs + random.nextInt(width / 8);
                int ye = ys + random.nextInt(height / 8);
                graphics.setColor(getRandColor(10, 150));
                graphics.drawLine(xs, ys, xe, ye);
            }

            // 获取唯一标识
            String uuid = RandomUtils.randomUUID();
            // For arithmetic captchas the answer is stored rather than the question. For "7×6=?"
            // the key holds "42".
            String verifyCode = captchaType.equalsIgnoreCase("1") ? arithmeticResult[1] : baseCode;
            // 以 uuid 为键保存验证码，过期时间为 captchaTimeout 分钟
            stringRedisTemplate.opsForValue().set(CAPTCHA_KEY_PREFIX + uuid, verifyCode, Duration.ofMinutes(captchaTimeout));
            logger.info("生成验证码[UUID：{}]", uuid);
            graphics.dispose();

            // 获取字节输出流
            byteArrayOutputStream = new ByteArrayOutputStream();
            // ImageIO 往字节流中写数据
            ImageIO.write(image, "PNG", byteArrayOutputStream);

            // LinkedHashMap keeps uuid ahead of captcha in the serialized result.
            Map<String, String> resultMap = new LinkedHashMap<>();
            resultMap.put("uuid", uuid);
            // The data URI prefix lets a browser use the value directly as an image source.
            resultMap.put("captcha", "data:image/png;base64," + Base64.encodeBase64String(byteArrayOutputStream.toByteArray()));
            resultVo = ResultVoBuilder.success("获取图像验证码成功",resultMap);
        } catch (Exception ex) {
            String msg = "获取图像验证码失败";
            logger.error(msg, ex);
            resultVo = ResultVoBuilder.failure("获取图像验证码失败");
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception ex) {
                logger.error("关闭字节输出流失败：" + ex);
            }
        }
        return resultVo;
    }

    /**
     * 验证图像验证码
     *
     * @return 验证结果
     */
    public ResultVo verifyImageCaptcha(String uuid, String captcha) {
        ResultVo resultVo = null;
        // A missing uuid or answer is rejected without touching Redis.
        if (StringUtils.isNotEmpty(uuid) && StringUtils.isNotEmpty(captcha)) {
            // 根据uuid从redis中获取保存配置的有效时间的验证码
            String saveCaptcha = StringUtils.defaultStr(stringRedisTemplate.opsForValue().get(CAPTCHA_KEY_PREFIX + uuid));
            // 验证码仅可使用一次
            stringRedisTemplate.delete(CAPTCHA_KEY_PREFIX + uuid);
            // An empty stored value means the key has expired or never existed; this is reported
            // as an invalid captcha, not a wrong one.
            if (StringUtils.isEmpty(saveCaptcha)) {
                // 验证码已过期
                resultVo = ResultVoBuilder.result(ResultEnum.AUTH_CAPTCHA_INVALID);
            } else if (captcha.equalsIgnoreCase(saveCaptcha)) {
                // The comparison ignores case, so "ab3d" matches a stored "AB3D". Arithmetic
                // answers are digits and are compared as text.
                resultVo = ResultVoBuilder.success();
            } else {
                // 验证码错误
                resultVo = ResultVoBuilder.result(ResultEnum.AUTH_CAPTCHA_WRONG);
            }
        } else {
            // 验证码或标识为空
            resultVo = ResultVoBuilder.result(ResultEnum.DATA_PARAM_VERIFY_FAILURE.getCode(), "图像验证码与标识不能为空");
        }
        return resultVo;
    }

    /**
     * <p>运算验证码</p>
     * 返回二位数组</br>
     * 第一个索引为文本内容<br/>
     * 第二个索引为运算结果
     *
     * @return 文本运算验证码
     */
    private String[] arithmetic() {
        String view = "";
        String value = "";
        String baseNumeric = "123456789";
        String valOne = RandomStringUtils.random(1, baseNumeric);
        String valTwo = RandomStringUtils.random(1, baseNumeric);
        String operator = RandomStringUtils.random(1, "123");
        // Both operands are digits 1–9, and the operator digit picks addition, subtraction or
        // multiplication.
        switch (Integer.parseInt(operator)) {
            //五加四=?
            case 1:
                view = valOne + "+" + valTwo;
                value = String.valueOf(Integer.parseInt(valOne) + Integer.parseInt(valTwo));
                break;
            //八减三=?
            case 2:
                // The second operand is drawn again from the first valOne digits, so it never
                // exceeds the first and the result is never negative. For valOne "8" the pool is
                // "12345678" and the answer is between 0 and 7.
                valTwo = RandomStringUtils.random(1, baseNumeric.substring(0, Integer.parseInt(valOne)));
                view = valOne + "-" + valTwo;
                value = String.valueOf(Integer.parseInt(valOne) - Integer.parseInt(valTwo));
                break;
            //六乘五=?
            case 3:
                view = valOne + "×" + valTwo;
                value = String.valueOf(Integer.parseInt(valOne) * Integer.parseInt(valTwo));
                break;
        }
        // Index 0 is the text drawn on the image, such as "8-3=?"; index 1 is the expected answer,
        // such as "5".
        return new String[]{view + "=?", value};
    }

    /**
     * 给定范围获得随机颜色
     *
     * @param color1 颜色起始值
     * @param color2 颜色结束值
     * @return 颜色静态对象
     */
    private Color getRandColor(int color1, int color2) {
        if (color1 < 0 && color1 > 255) {
            color1 = 255;
        }
        if (color2 < 0 && color2 > 255) {
            color2 = 255;
        }
        // When the range is empty or reversed, color1 is moved down from color2 by a random amount
        // so that a span remains for the offsets below.
        if (color2 <= color1) {
            color1 = (color2 - RandomUtils.nextInt(50));
        }
        // Each channel is color1 plus a random offset bounded by color2 - color1. The (180, 255)
        // range gives the light background and (10, 150) the darker text and lines.
        int red = color1 + RandomUtils.nextInt(color2 - color1);
        int green = color1 + RandomUtils.nextInt(color2 - color1);
        int blue = color1 + RandomUtils.nextInt(color2 - color1);
        return new Color(red, green, blue);
    }

}
