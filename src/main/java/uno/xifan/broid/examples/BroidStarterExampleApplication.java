/*
 * Starts a Spring Boot app that, at startup, asks a central service client for a node ID and three
 * values from a named sequence, prints them, then builds a thread-safe long ID generator. The
 * generator combines a timestamp, the allocated node ID as a constant, and a sequence. The same
 * class serves GET /id, which returns the next ID from that generator. The generator exists only
 * after run has finished building it.
 */
package uno.xifan.broid.examples;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

import uno.xifan.broid.core.AbstractIdGenerator;
import uno.xifan.broid.core.api.IdGenerator;
import uno.xifan.broid.core.api.IdGeneratorComponentStrategy;
import uno.xifan.broid.core.api.IdGeneratorFormatter;
import uno.xifan.broid.distributed.api.CentralServiceClient;

/**
 * 演示：
 * 1) 通过 CentralServiceClient 申请分配节点ID和原子自增序列；
 * 2) 使用 Broid builder 构建一个类 Snowflake（63 位）的示例生成器；
 * 3) 提供 HTTP 接口以浏览器/curl 请求生成 id。
 */
@SpringBootApplication
@RestController
public class BroidStarterExampleApplication implements CommandLineRunner {

    @Autowired
    private CentralServiceClient centralServiceClient;

    @Autowired
    private IdGeneratorComponentStrategy nodeIdStrategy;

    @Autowired
    private IdGeneratorComponentStrategy sequenceStrategy;

    /**
     * Written once by run on the startup thread and read by request threads; volatile lets those
     * threads see the built generator, and it stays null until then.
     */
    private volatile IdGenerator<Long> demoSnowflakeLike;

    public static void main(String[] args) {
        SpringApplication.run(BroidStarterExampleApplication.class, args);
    }

    @Override
    public void run(String... args) {
        System.out.println("=== Broid Starters 分布式策略示例 ===");

        // 1) 分配节点 ID
        long nodeId = centralServiceClient.allocateNodeId("demo", 10); // 10 bits 节点
        System.out.println("分配的节点ID(10bits): " + nodeId);

        // 2) 原子自增序列
        long s1 = centralServiceClient.nextSequence("demo-seq", 12); // 12 bits seq
        // All three calls use the same sequence name and 12-bit width, so they draw from one
        // shared counter.
        long s2 = centralServiceClient.nextSequence("demo-seq", 12);
        long s3 = centralServiceClient.nextSequence("demo-seq", 12);
        System.out.println("原子自增序列(12bits)三次： [" + s1 + ", " + s2 + ", " + s3 + "]");

        // 3) 用 Broid builder 构建一个类 Snowflake 的生成器（63 位）
        // 构成: 41 bit timestamp | 10 bit node | 12 bit sequence
        demoSnowflakeLike = IdGenerator.buildThreadSafe("demo-snowflake")
                .bitOrder(AbstractIdGenerator.BitOrder.BIG_ENDIAN)
                .totalBits(63)
                .addTimestampComponent("ts", 41, 1609459200000L) // customEpoch = 2021-01-01
                .addConstantComponent("node", 10, nodeId)
                .addSequenceComponent("seq", 12)
                .build(IdGeneratorFormatter.ofLong());

        // 输出示例生成的三个 id
        System.out.println("示例生成三个ID：");
        // These three IDs are taken from the same generator that GET /id later uses.
        for (int i = 0; i < 3; i++) {
            System.out.println("ID " + (i+1) + ": " + demoSnowflakeLike.nextId());
        }

        System.out.println("=== 启动完成，GET /id 以获取一个ID ===");
    }

    @GetMapping("/id")
    public String generateId() {
        // Until run() has built the generator, answer 503.
        if (demoSnowflakeLike == null) {
            throw new ResponseStatusException(HttpStatus.SERVICE_UNAVAILABLE);
        }
        // The Long result is returned as plain text.
        return String.valueOf(demoSnowflakeLike.nextId());
    }
}
