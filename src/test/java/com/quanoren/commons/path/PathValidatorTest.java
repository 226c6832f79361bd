/*
 * Feeds PathValidator sample paths and names. Accepted inputs must not throw, and each rejected
 * input must throw the exception for its kind: InvalidPathException for paths,
 * InvalidNameException for names.
 */
package com.quanoren.commons.path;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class PathValidatorTest {

    @Test
    void acceptsOrdinaryNamesAndPaths() throws Exception {
        PathValidator.validatePath("docs/report 2024.txt");
        // Repeated, leading and trailing slashes are accepted.
        PathValidator.validatePath("//docs///a/");
        PathValidator.validateNonRootPath("docs/a");
        // A non-ASCII letter is allowed in a name.
        PathValidator.validateName("\u00e9lan.txt");
    }

    @Test
    void rejectsReservedNamesIllegalCharactersAndBadEndings() {
        // The rejected inputs include reserved device names in any case and with an extension, the
        // characters ? and :, a tab, a trailing dot or space, "..", and three special file names.
        for (String bad : List.of("a/CON", "a/com1.txt", "a/Lpt9.log", "a/b?c", "a/b:c", "a/tab\there", "a/name.",
                "a/name ", "a/..", "a/Thumbs.db", "a/~$doc.docx", "a/~draft.tmp")) {
            assertThrows(InvalidPathException.class, () -> PathValidator.validatePath(bad), bad);
        }
        // "/" alone passes as a path but fails as a non-root path.
        assertThrows(InvalidPathException.class, () -> PathValidator.validateNonRootPath("/"));
        // A name may not contain a slash and may not be empty.
        assertThrows(InvalidNameException.class, () -> PathValidator.validateName("a/b"));
        assertThrows(InvalidNameException.class, () -> PathValidator.validateName(""));
    }
}
