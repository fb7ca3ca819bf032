/*
 * Starts the application in production mode against a Python stub of the core platform and reads
 * the stub's output lines to check that both declared authorities are registered with an
 * inter-service token. It then starts the application again with the authorities bean removed, to
 * show that startup still completes. The test needs python3 and the stub script in the directory
 * above.
 */
package io.drarinex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;

import io.drarinex.services.infrastructure.ServiceState;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.SpringApplication;

class ProductionStartTest {

    @Test
    void aProductionStartRegistersTheDeclaredAuthoritiesThroughDiscovery() throws Exception {
        int port;
        // Binding port 0 picks a free port; the socket is closed so the stub can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process stub = new ProcessBuilder("python3", "../stubs/platform_stub.py", "--port", String.valueOf(port),
                "--outbox", "target/outbox.jsonl").redirectErrorStream(true).start();
        try (BufferedReader output = new BufferedReader(new InputStreamReader(stub.getInputStream()))) {
            // The first output line announces that the stub is listening, so the service does not
            // start before the stub can answer.
            assertTrue(output.readLine().contains("listening"));

            // close() shuts the context down after startup, by which point registration must
            // already have reached the stub.
            SpringApplication.run(ExampleApplication.class, "--application.mode=production", "--server.port=0",
                    "--application.convergence_core_service_url=http://127.0.0.1:" + port,
                    "--spring.datasource.url=jdbc:h2:mem:production", "--application.log_folder=target/test-logs").close();

            // Expects exactly one stub line for each declared authority, in either order.
            List<String> registered = List.of(output.readLine(), output.readLine());
            assertEquals(1, registered.stream().filter(line -> line.contains(ExampleAuthorities.CREATE_NOTES)).count());
            assertEquals(1, registered.stream().filter(line -> line.contains("authority::example.notes.read")).count());
            assertTrue(registered.stream().allMatch(line -> line.endsWith("from example-service, inter-service token: True")));

            // A service that declares no authorities still starts.
            SpringApplication withoutAuthorities = new SpringApplication(ExampleApplication.class);
            // Removes the serviceDeclaredAuthorities bean definition before any beans are created,
            // so this run sees no declared authorities.
            withoutAuthorities.addInitializers(context -> context.addBeanFactoryPostProcessor(
                    factory -> ((BeanDefinitionRegistry) factory).removeBeanDefinition("serviceDeclaredAuthorities")));
            withoutAuthorities.run("--application.mode=production", "--server.port=0",
                    "--application.convergence_core_service_url=http://127.0.0.1:" + port,
                    "--spring.datasource.url=jdbc:h2:mem:no_authorities", "--application.log_folder=target/test-logs").close();
            // ServiceState is a static singleton, so this reads the state left by the second run.
            assertEquals("healthy", ServiceState.instance().state);
        } finally {
            // Stops the stub even if an assertion fails.
            stub.destroy();
        }
    }
}
