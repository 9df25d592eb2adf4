package bof.host;

import bof.framework.IModule;
import bof.repository.IDAOModule;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;

/**
 * Stand-in for the platform's database layer: a Hibernate SessionFactory over the platform's
 * database, built from the classes the modules add. It never creates or alters tables.
 */
public class DAOModule implements IDAOModule, IModule {
	private final Configuration configuration = new Configuration();
	private SessionFactory sessionFactory;

	public DAOModule(String url, String user, String password) {
		configuration.setProperty(AvailableSettings.URL, url);
		configuration.setProperty(AvailableSettings.USER, user);
		configuration.setProperty(AvailableSettings.PASS, password);
		configuration.setProperty(AvailableSettings.DIALECT, "org.hibernate.dialect.MariaDB103Dialect");
		configuration.setProperty(AvailableSettings.HBM2DDL_AUTO, "none");
	}

	public void activate() {
	}

	public synchronized void addPOJOClass(Class<?> pojoClass) {
		configuration.addAnnotatedClass(pojoClass);
		sessionFactory = null;
	}

	public synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null)
			sessionFactory = configuration.buildSessionFactory();
		return sessionFactory;
	}
}
