/*
 * Supplies the JPA stack that the DB-backed STAN generators need: a DataSource built from the db.*
 * settings, a Hibernate entity manager factory over the entities package, and a transaction
 * manager for the SequenceDataRepository that @EnableJpaRepositories creates. Example registers
 * this class only when the configured generator name matches its pattern.
 */
package com.dalbetra.iso8583.example;

import com.dalbetra.iso8583.repositories.SequenceDataRepository;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * The host's JPA wiring for the DB-backed STAN generators: a MariaDB DataSource from the db.*
 * settings and the SequenceDataRepository.
 */
@Configuration
@EnableJpaRepositories(basePackageClasses = SequenceDataRepository.class)
public class ExampleDatabase {

    @Bean
    public DataSource dataSource(Environment env) {
        // The host is always localhost and the port defaults to 3306. A missing db.name, db.user
        // or db.password passes null into the connection settings.
        return new DriverManagerDataSource("jdbc:mariadb://localhost:" + env.getProperty("db.port", "3306") + "/"
                + env.getProperty("db.name"), env.getProperty("db.user"), env.getProperty("db.password"));
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        // Entities are found by scanning this package, not by listing them.
        factory.setPackagesToScan("com.dalbetra.iso8583.entities");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        Properties jpa = new Properties();
        // The dialect is fixed here because Hibernate is told not to read it from the database at
        // startup.
        jpa.setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect");
        // no connection is needed to start; a database that can't be reached fails each call instead
        jpa.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false");
        factory.setJpaProperties(jpa);
        return factory;
    }

    @Bean
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        // Spring exposes the factory bean above as the EntityManagerFactory taken here, so
        // repository calls run in JPA transactions.
        return new JpaTransactionManager(entityManagerFactory);
    }
}
