/*
 * Starts the whole application on a random port and checks the text captured on standard output at
 * startup. It also checks that the /id endpoint returns rising numbers, and that a hand-built
 * generator keeps rising across sequence wraps while its node field stays fixed.
 */
package uno.xifan.broid.examples;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;

import uno.xifan.broid.core.api.IdGenerator;
import uno.xifan.broid.core.api.IdGeneratorFormatter;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class BroidStarterExampleApplicationTest {

    @Test
    void startPrintsNodeIdSequenceAndThreeIds(CapturedOutput output) {
        String out = output.getOut();
        // The captured output is also the failure message, so a mismatch shows everything that was
        // printed.
        assertTrue(out.contains("(10bits): 0") && out.contains("[0, 1, 2]") && out.contains("ID 3: "), out);
    }

    @Test
    void getIdAnswersIncreasingIds(@Autowired TestRestTemplate rest) {
        // Both requests go through the running server, so this covers ids handed out over HTTP.
        long first = Long.parseLong(rest.getForObject("/id", String.class));
        assertTrue(Long.parseLong(rest.getForObject("/id", String.class)) > first);
    }

    @Test
    void generatedIdsIncreasePastSequenceWrap() {
        // A 2-bit sequence wraps every 4 ids; node in bits 12..21 above 10 padding bits.
        IdGenerator<Long> generator = IdGenerator.buildThreadSafe("test").totalBits(63)
                .addTimestampComponent("ts", 41, 0).addConstantComponent("node", 10, 5)
                .addSequenceComponent("seq", 2).build(IdGeneratorFormatter.ofLong());
        // Ids fit in 63 bits and are never negative, so -1 is below every id.
        long last = -1;
        // With a 2-bit sequence, a fifth call within one millisecond makes nextBits wait for the
        // next one, so 50 calls cross several wraps.
        for (int i = 0; i < 50; i++) {
            long id = generator.nextId();
            // Widths 41, 10, 2 under 63 give shifts 22, 12, 10. The shift runs before the & mask,
            // which reads the node field, and it must still be 5 after every wrap.
            assertTrue(id > last && (id >> 12 & 1023) == 5);
            last = id;
        }
    }
}
