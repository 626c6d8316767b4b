// Stand-in for the random string library the app calls; hands on to commons-lang3.
package lib.text.random.util;

import org.apache.commons.lang3.RandomStringUtils;

public class RandomStringGenerator {
    public static String generate(int count, boolean letters, boolean numbers) {
        return RandomStringUtils.random(count, letters, numbers);
    }
}
