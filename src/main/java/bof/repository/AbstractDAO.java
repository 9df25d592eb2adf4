/*
 * Generic Hibernate DAO. The subclass's first type argument fixes the mapped class, and each
 * public method hands a lambda to execute. execute opens a new session, begins a transaction,
 * commits when the work returns, rolls back and rethrows on a RuntimeException, and closes the
 * session in every case.
 */
package bof.repository;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Data access for one mapped class T, each call in a session and transaction of its own.
 */
public abstract class AbstractDAO<T, ID extends Serializable> {
	private final IDAOModule daoModule;
	private final Class<T> pojoClass;

	@SuppressWarnings("unchecked")
	protected AbstractDAO(IDAOModule daoModule) {
		this.daoModule = daoModule;
		// Reads T from the direct superclass declaration, so it needs a subclass that names T
		// outright, such as extends AbstractDAO<Metadata, String>.
		this.pojoClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	/**
	 * Null when there is no row with this id.
	 */
	public T load(ID id) {
		return execute(session -> session.get(pojoClass, id));
	}

	public void save(T pojo) {
		execute(session -> session.save(pojo));
	}

	public void update(T pojo) {
		execute(session -> {
			session.update(pojo);
			return null;
		});
	}

	public List<T> findAll() {
		// HQL over the class's full name, returning every row.
		return execute(session -> session.createQuery("from " + pojoClass.getName(), pojoClass).list());
	}

	public void deleteAll(Collection<T> pojos) {
		execute(session -> {
			// All deletes share one transaction, so a failure on any pojo rolls back the deletes
			// before it.
			for (T pojo : pojos)
				session.delete(pojo);
			return null;
		});
	}

	private <R> R execute(Function<Session, R> work) {
		Session session = daoModule.getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		try {
			R result = work.apply(session);
			tx.commit();
			return result;
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		} finally {
			session.close();
		}
	}
}
