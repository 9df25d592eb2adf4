package bof.repository;

import org.hibernate.SessionFactory;

/**
 * The platform's database layer: modules add their mapped classes, DAOs open sessions.
 */
public interface IDAOModule {
	void addPOJOClass(Class<?> pojoClass);

	/**
	 * Each DAO call opens a session of its own from this factory.
	 */
	SessionFactory getSessionFactory();
}
