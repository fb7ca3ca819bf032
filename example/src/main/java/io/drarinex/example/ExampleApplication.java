package io.drarinex.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * The scan covers io.drarinex, so the library's components, entity and repository load with the
 * example's own.
 */
@SpringBootApplication(scanBasePackages = "io.drarinex")
@EntityScan("io.drarinex")
@EnableJpaRepositories("io.drarinex")
public class ExampleApplication
{
    public static void main(String[] args)
    {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
