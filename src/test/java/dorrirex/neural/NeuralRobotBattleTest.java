/*
 * Runs one headless battle through start.sh, waits up to 5 minutes for it to exit cleanly, then
 * reads the first-place row of the results file.
 */
package dorrirex.neural;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * A real battle in Debian's Robocode, started as the README starts it.
 */
class NeuralRobotBattleTest {

    @Test
    void beatsSittingDuckWithBulletDamage() throws Exception {
        // Deleted first, so results left by an earlier run cannot satisfy the assertions.
        Path results = Path.of("target", "battle-results.txt");
        Files.deleteIfExists(results);
        Process robocode = new ProcessBuilder("bash", "start.sh", "-battle", "battles/sittingduck.battle",
            "-nodisplay", "-results", results.toString())
            .redirectErrorStream(true).redirectOutput(new File("target/battle.log")).start();
        assertTrue(robocode.waitFor(5, TimeUnit.MINUTES));
        assertEquals(0, robocode.exitValue());

        // 1st: dorrirex.neural.NeuralRobot*  <score>  <survival>  <surv bonus>  <bullet dmg> ...  <1sts>
        String first = Files.readAllLines(results).stream().filter(line -> line.startsWith("1st: "))
            .findFirst().orElseThrow();
        // Columns are tab separated: index 4 is bullet damage, which must be positive, and index 8
        // is the count of firsts, which must be 3.
        String[] columns = first.split("\t");
        assertEquals("1st: dorrirex.neural.NeuralRobot*", columns[0]);
        assertTrue(Integer.parseInt(columns[4]) > 0);
        assertEquals("3", columns[8]);
    }
}
