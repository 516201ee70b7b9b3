-- zenterel schedule schema, Oracle (and H2 in MODE=Oracle, the replacement for Oracle and CUBRID here)
create table zenterel_user (
	client varchar2(20) not null,
	u_no varchar2(20) primary key,
	u_id varchar2(50) not null,
	u_name varchar2(100)
);

create table zenterel_schedule (
	client varchar2(20) not null,
	sch_no varchar2(30) primary key,
	sch_name varchar2(4000),
	sch_type varchar2(1),
	sch_domethod varchar2(500),
	sch_key1 varchar2(32),
	sch_key2 varchar2(32),
	use_flag varchar2(1),
	rp_s_date varchar2(10),
	rp_e_date varchar2(10),
	rp_hour varchar2(2),
	rp_min varchar2(2),
	rp_term varchar2(4),
	a_date date,
	a_user varchar2(20),
	c_date date,
	c_user varchar2(20)
);

create table zenterel_schedule_today (
	sch_no varchar2(30) not null,
	r_date varchar2(16) not null
);

create table zenterel_schedule_log (
	sch_date varchar2(10) not null,
	sch_flag varchar2(1)
);

create table zenterel_schedule_result (
	sch_log_no varchar2(30) primary key,
	sch_no varchar2(30) not null,
	sch_date varchar2(10),
	s_date varchar2(19),
	e_date varchar2(19),
	sch_time varchar2(20),
	sch_result varchar2(1),
	sch_msg varchar2(2000)
);

create table zenterel_change (
	ch_no varchar2(30) primary key,
	ch_type varchar2(20),
	ch_target varchar2(50),
	client varchar2(20),
	u_no varchar2(20),
	ch_date varchar2(19)
);

create table zenterel_change_data (
	ch_no varchar2(30) not null,
	ch_table varchar2(50),
	ch_row varchar2(10),
	ch_column varchar2(50),
	ch_value varchar2(4000)
);

insert into zenterel_user(client, u_no, u_id, u_name) values('ZENTEREL', 'U000000001', 'ZENTEREL', 'Administrator');
