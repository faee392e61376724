/*
 * Checks that the exception-analysis service registered with Java's ServiceLoader for Spring's
 * DataIntegrityViolationException turns that exception into its most specific cause's message. A
 * real primary-key clash is set up in a throwaway H2 database. The provider whose class name
 * matches is then looked up, and the test also shows that an exception with no nested cause yields
 * its own message.
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

class SpiExceptionServiceTest {

	@Test
	void aDataIntegrityViolationGivesTheDatabaseMessage() {
		// generateUniqueName keeps this in-memory database apart from any other embedded database
		// in the same JVM.
		EmbeddedDatabase database = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).build();
		JdbcTemplate jdbc = new JdbcTemplate(database);
		jdbc.execute("create table t (name varchar(10) primary key)");
		jdbc.update("insert into t values (?)", "a");
		// The second insert of "a" breaks the primary key, and JdbcTemplate translates the H2
		// error into DataIntegrityViolationException.
		DataIntegrityViolationException e = assertThrows(DataIntegrityViolationException.class,
				() -> jdbc.update("insert into t values (?)", "a"));
		database.shutdown();

		// Takes the first provider whose getClassName equals the exception's fully qualified name;
		// orElseThrow fails the test when none is registered.
		AbstractSpiExceptionService service = ServiceLoader.load(AbstractSpiExceptionService.class).stream()
				.map(ServiceLoader.Provider::get)
				.filter(s -> DataIntegrityViolationException.class.getName().equals(s.getClassName()))
				.findFirst().orElseThrow();
		String message = service.doAnalysis(e);
		assertEquals(e.getMostSpecificCause().getMessage(), message);
		assertTrue(message.startsWith("Unique index or primary key violation"), message);
		assertEquals("top", service.doAnalysis(new DataIntegrityViolationException("top")));
	}
}
