/*
 * Spring Data repository for SequenceData. getNextStanId runs a native call to
 * sequence_nextval('stan_generator') and returns its int value. NOT_SUPPORTED suspends any caller
 * transaction, so the call runs outside it.
 */
package com.dalbetra.iso8583.repositories;

import com.dalbetra.iso8583.entities.SequenceData;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SequenceDataRepository extends JpaRepository<SequenceData, Long> {
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    @Query(value = "select sequence_nextval('stan_generator'); ",nativeQuery = true)
    public int getNextStanId();
}
