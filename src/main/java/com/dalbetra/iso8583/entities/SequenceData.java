/*
 * JPA entity mapped to the sequence_data table, where each row describes one named counter by its
 * step, lower and upper bounds, current value and whether it cycles. Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.dalbetra.iso8583.entities;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "sequence_data")
@Data
public class SequenceData implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "sequence_id", nullable = false)
    private Integer sequenceId;

    @Column(name = "sequence_name")
    private String sequenceName;

    @Column(name = "sequence_increment")
    private Integer sequenceIncrement;

    @Column(name = "sequence_min_value")
    private Integer sequenceMinValue;

    @Column(name = "sequence_max_value")
    private Long sequenceMaxValue;

    @Column(name = "sequence_cur_value")
    private Long sequenceCurrentValue;

    /**
     * New instances start with cycling enabled unless the setter changes it.
     */
    @Column(name = "sequence_cycle")
    private boolean sequenceCycle = true;


}
