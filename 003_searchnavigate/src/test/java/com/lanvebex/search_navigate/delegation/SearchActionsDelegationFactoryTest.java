/*
 * Checks the singleton factory's lookup of delegation implementations by type name: classes that
 * cannot be loaded are dropped, and a type with none gives an empty list.
 */
package com.lanvebex.search_navigate.delegation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class SearchActionsDelegationFactoryTest {

	private final SearchActionsDelegationFactory factory = SearchActionsDelegationFactory.getInstance();

	@Test
	void findsTheImplementationsOfATypeByItsTreatedName() {
		List<ISearchActionsDelegation> impls = factory.getImplForType("Test.Part");
		// the class that cannot be loaded is skipped, the other one is kept
		assertEquals(1, impls.size());
		assertTrue(impls.get(0) instanceof SearchActionDelegationAdp);
		// assertSame checks identity, so a repeated lookup must return the very same list object,
		// not an equal copy.
		assertSame(impls, factory.getImplForType("Test.Part"));
	}

	@Test
	void aTypeWithoutPropertiesHasNoImplementation() {
		assertTrue(factory.getImplForType("Document").isEmpty());
		assertEquals(null, factory.getDSImpl());
	}
}
