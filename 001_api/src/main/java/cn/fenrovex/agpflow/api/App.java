/*
 * Boots the Spring application, scanning components under all cn.fenrovex packages rather than
 * only this class's package, and registers a fastjson converter that Spring Boot places ahead of
 * its default HTTP message converters.
 */
package cn.fenrovex.agpflow.api;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.context.annotation.Bean;

@SpringBootApplication(scanBasePackages = "cn.fenrovex")
public class App {
    public static void main(String[] args) {
        SpringApplication.run(App.class, args);
    }

    /** Request and response bodies go through fastjson, whose @JSONField marks the entities carry. */
    @Bean
    public HttpMessageConverters fastJsonConverters() {
        return new HttpMessageConverters(new FastJsonHttpMessageConverter());
    }
}
