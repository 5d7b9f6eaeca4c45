/*
 * Tests how Errors sums up its entries: the highest level wins, the first entry at that level
 * supplies the code and parameter, and an empty Errors reports LEVEL_NONE with an empty code.
 */
package com.atomikos.j2ee.admin.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorsTest {

	@Test
	public void emptyErrorsHaveNoLevelAndNoCode() {
		Errors errors = new Errors();
		assertEquals(Error.LEVEL_NONE, errors.getLevel());
		assertEquals("", errors.getCode());
	}

	@Test
	public void firstErrorOfTheHighestLevelIsReported() {
		Errors errors = new Errors();
		errors.addError(new SimpleError(Error.LEVEL_WARNING, Error.CODE_UNNECESSARY_LINK, "warning"));
		// Of the two fatal errors, the first one added is reported, and the later warning does not
		// lower the level.
		errors.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_BROKEN_LINK, "first"));
		errors.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_NOT_ATOMIKOS, "second"));
		errors.addError(new SimpleError(Error.LEVEL_WARNING, Error.CODE_LOCAL_XA_MISSING, "last"));
		assertEquals(Error.LEVEL_FATAL, errors.getLevel());
		assertEquals(Error.CODE_BROKEN_LINK, errors.getCode());
		assertEquals("first", errors.getParameter());
	}

	@Test
	public void nestedErrorsContributeTheirHighestError() {
		Errors inner = new Errors();
		inner.addError(new SimpleError(Error.LEVEL_WARNING, Error.CODE_VALIDATING_QUERY_MISSING));
		inner.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_RESOURCE_UNAVAILABLE, "jdbc/a"));
		Errors outer = new Errors();
		outer.addError(new SimpleError(Error.LEVEL_WARNING, Error.CODE_UNNECESSARY_LINK, "outer"));
		// An Errors added to another counts as one entry that reports its own highest error, so
		// the inner fatal error beats the outer warning.
		outer.addError(inner);
		assertEquals(Error.LEVEL_FATAL, outer.getLevel());
		assertEquals(Error.CODE_RESOURCE_UNAVAILABLE, outer.getCode());
		assertEquals("jdbc/a", outer.getParameter());
	}
}
